/*
 * Parses one purchase's JSON into its order id, SKU, developer payload and token. It also keeps
 * the raw JSON for toString and the item type given by the caller.
 */
package com.miritix.camera.android.subscribe.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔购买（billing 服务返回的 INAPP_PURCHASE_DATA）
 */
public class Purchase
{
    
    private String itemType;
    
    private String orderId;
    
    private String sku;
    
    private String developerPayload;
    
    private String token;
    
    private String originalJson;
    
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException
    {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // Takes token if present, else purchaseToken, else an empty string. As with the other
        // fields, missing keys never throw, and only JSON that can't be parsed does.
        token = o.optString("token", o.optString("purchaseToken"));
    }
    
    public String getOrderId()
    {
        return orderId;
    }
    
    public String getSku()
    {
        return sku;
    }
    
    public String getDeveloperPayload()
    {
        return developerPayload;
    }
    
    public String getToken()
    {
        return token;
    }
    
    @Override
    public String toString()
    {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
