/*
 * Stand-in for the Play Store's in-app billing v3 service (bound with action
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"; not served).
 * It answers unpaid: every SKU asked for is listed, priced by its place in the request ($1.99, $2.99, ...),
 * no purchase is owned, and a purchase attempt ends without one (answered as cancelled: nothing can be
 * paid here). Only test code calls setPaid: then it owns that purchase and a purchase attempt opens a buy
 * intent whose result the test hands back.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends Service {
    private String paidPurchase;

    /** Test code only: the purchase (v3 INAPP_PURCHASE_DATA JSON) this service owns and sells. */
    public void setPaid(String purchaseJson) {
        paidPurchase = purchaseJson;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private Bundle buyIntent() {
        if (paidPurchase == null) {
            return response(1);
        }
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            try {
                for (int i = 0; i < skus.size(); i++) {
                    details.add(new JSONObject().put("productId", skus.get(i)).put("type", type)
                            .put("price", "$" + (i + 1) + ".99").put("price_amount_micros", (i + 1) * 1000000L + 990000L)
                            .put("price_currency_code", "USD").put("title", skus.get(i)).toString());
                }
            } catch (JSONException e) {
                return response(6);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return buyIntent();
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                String type, String developerPayload) {
            return buyIntent();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            if (paidPurchase != null) {
                try {
                    skus.add(new JSONObject(paidPurchase).getString("productId"));
                } catch (JSONException e) {
                    return response(6);
                }
                data.add(paidPurchase);
                signatures.add("");
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }
    };
}
