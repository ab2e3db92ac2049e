/*
 * Parses one product-details JSON entry into its SKU, display price and price in micros.
 */
package com.miritix.camera.android.subscribe.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息（billing 服务 getSkuDetails 返回的 DETAILS_LIST 中的一项）
 */
public class ProductDetails
{
    
    private String sku;
    
    private String price;
    
    private long priceAmountMicros;
    
    public ProductDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        // The opt getters don't throw on missing keys; a missing field gives an empty string or 0,
        // so only JSON that can't be parsed throws.
        sku = o.optString("productId");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
    }
    
    public String getSku()
    {
        return sku;
    }
    
    public String getPrice()
    {
        return price;
    }
    
    public long getPriceAmountMicros()
    {
        return priceAmountMicros;
    }
}
