package com.miritix.camera.android.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PlayBillingHost;
import com.miritix.camera.R;
import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.vip.manager.VipManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    @Before
    public void framesFollowTheClock() {
        // the continue arrow swings for ever: frames only when the clock moves, or idle() never ends
        ShadowChoreographer.setPaused(true);
    }


    private SubscribeActivity openWithPrices(InAppBillingService play) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class).putExtra("extra_entrance", 2);
        final SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        final TextView month = activity.findViewById(R.id.tv_month_price);
        PlayBillingHost.idleUntil(() -> "$1.99 / month".equals(month.getText().toString())
                && !SubscribeUtils.isStartupSyncPending());
        return activity;
    }

    @Test
    public void showsThePlansWithTheStorePricesAndStaysUnpaidAfterAPurchaseAttempt() throws Exception {
        SubscribeActivity activity = openWithPrices(PlayBillingHost.bind());
        assertEquals("$1.99 / month", ((TextView) activity.findViewById(R.id.tv_month_price)).getText().toString());
        assertEquals("then $4.99 a year", ((TextView) activity.findViewById(R.id.tv_year_tips)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_viewpager).getVisibility());

        activity.findViewById(R.id.ll_sub).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity.getString(R.string.sub_play_Failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.isVip());
    }

    @Test
    public void aPurchaseWithAWrongPayloadIsRefused() throws Exception {
        InAppBillingService play = PlayBillingHost.bind();
        SubscribeActivity activity = openWithPrices(play);
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"com.miritix.camera.android.yearlynormalvip\","
                + "\"developerPayload\":\"wrong\",\"purchaseToken\":\"" + new String(new char[120]).replace('\0', 't') + "\"}";
        play.setPaid(purchase);

        activity.findViewById(R.id.ll_sub).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity.getString(R.string.sub_play_Failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.isVip());
    }
}
