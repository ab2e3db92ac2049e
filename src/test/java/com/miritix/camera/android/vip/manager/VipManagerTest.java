package com.miritix.camera.android.vip.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.subscribe.iab.ProductDetails;
import com.miritix.camera.android.subscribe.iab.Purchase;
import com.miritix.camera.android.subscribe.iab.SkuDetails;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {
    private static final String SKU = "com.miritix.camera.android.monthlynormalvip";

    private static SkuDetails subscription(String token) throws Exception {
        ProductDetails product = new ProductDetails("{\"productId\":\"" + SKU + "\",\"price\":\"$1.99\"}");
        Purchase purchase = new Purchase("subs", "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"" + token
                + "\",\"developerPayload\":\"aJHVcApyzQXfIfcv1E7UgsgD2Bo=\"}");
        return new SkuDetails(product, purchase);
    }

    @Test
    public void freshInstallIsUnpaidAndAStoredValidSubscriptionIsPaid() throws Exception {
        assertFalse(VipManager.isVip());

        SubscribeUtils.storeActiveSubscription(Collections.singletonMap(SKU, subscription("abc.AO-J1234")));

        assertTrue(VipManager.isVip());
    }

    @Test
    public void aSubscriptionWithAnInvalidTokenStaysUnpaid() throws Exception {
        SubscribeUtils.storeActiveSubscription(Collections.singletonMap(SKU, subscription("short")));

        assertFalse(VipManager.isVip());
    }
}
