package com.miritix.camera.android.subscribe.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.PlayBillingHost;
import com.miritix.camera.android.application.background.BackgroundExecutor;
import com.miritix.camera.android.vip.manager.VipManager;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeSyncHelperTest {
    @Test
    public void aPaidAnswerMakesTheUserVipAfterASync() throws Exception {
        // the app's own start-up syncs (background job, then main looper) run first, with no Play bound: let them end
        CountDownLatch drained = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(Thread.NORM_PRIORITY, "test", drained::countDown);
        drained.await();
        shadowOf(Looper.getMainLooper()).idle();
        PlayBillingHost.bind().setPaid("{\"orderId\":\"GPA.1\",\"productId\":\"com.miritix.camera.android.yearlynormalvip\","
                + "\"purchaseToken\":\"" + new String(new char[120]).replace('\0', 't') + "\"}");
        assertFalse(VipManager.isVip());

        SubscribeSyncHelper.getInstance().syncOnStartup();
        PlayBillingHost.idleUntil(VipManager::isVip);
        assertTrue(VipManager.isVip());
        assertFalse(SubscribeUtils.isStartupSyncPending());
    }
}
