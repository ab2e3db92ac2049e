package com.miritix.camera.android.subscribe.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayBillingHost;
import com.miritix.camera.android.vip.manager.VipManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeSyncHelperTest {
    @Test
    public void aPaidAnswerMakesTheUserVipAfterASync() throws Exception {
        // the app's own start-up sync ran before the test could bind the host; the singleton outlives earlier tests' apps
        Field instance = SubscribeSyncHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlayBillingHost.bind().setPaid("{\"orderId\":\"GPA.1\",\"productId\":\"com.miritix.camera.android.yearlynormalvip\","
                + "\"purchaseToken\":\"" + new String(new char[120]).replace('\0', 't') + "\"}");
        assertFalse(VipManager.isVip());

        SubscribeSyncHelper.getInstance().syncOnStartup();
        PlayBillingHost.idleUntil(VipManager::isVip);
        assertTrue(VipManager.isVip());
        assertFalse(SubscribeUtils.isStartupSyncPending());
    }
}
