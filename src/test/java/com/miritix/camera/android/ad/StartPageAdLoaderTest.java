/*
 * Checks that a user with an active subscription gets no start-page ad. The test stores an active
 * subscription through SubscribeUtils and then asks the shared loader for an ad. It drains the
 * main looper so any posted load work has run. It then asserts that no native ad is held or
 * reported available.
 */
package com.miritix.camera.android.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.subscribe.iab.ProductDetails;
import com.miritix.camera.android.subscribe.iab.Purchase;
import com.miritix.camera.android.subscribe.iab.SkuDetails;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageAdLoaderTest {
    private static final String SKU = "com.miritix.camera.android.monthlynormalvip";

    @Test
    public void aVipUserSendsNoStartPageAdRequest() throws Exception {
        // A purchase whose JSON carries the same product id as the stored SkuDetails, so the
        // stored map marks that SKU as owned.
        Purchase purchase = new Purchase("subs", "{\"productId\":\"" + SKU
                + "\",\"purchaseToken\":\"abc.AO-J1234\",\"developerPayload\":\"aJHVcApyzQXfIfcv1E7UgsgD2Bo=\"}");
        SubscribeUtils.storeActiveSubscription(Collections.singletonMap(SKU,
                new SkuDetails(new ProductDetails("{\"productId\":\"" + SKU + "\"}"), purchase)));

        StartPageAdLoader loader = StartPageAdLoader.getInstance();
        loader.loadAd();
        // Runs every task queued on the main looper, so an ad request started by loadAd would
        // already have finished or failed before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Both checks are needed: getNativeAd covers a loaded ad, and isAdAvailable covers the
        // flag the loader reports.
        assertNull(loader.getNativeAd());
        assertFalse(loader.isAdAvailable());
        loader.release();
    }
}
