/*
 * Holds purchases and product details keyed by SKU; IabHelper's query fills them and callers read
 * them through the getters. An entry with a SKU already present replaces the earlier one, and the
 * getters return null for unknown SKUs.
 */
package com.miritix.camera.android.subscribe.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询库存的结果：已购买的项和商品信息，按 sku 保存
 */
public class Inventory
{
    
    private Map<String, ProductDetails> detailsMap = new HashMap<String, ProductDetails>();
    
    private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
    
    public ProductDetails getProductDetails(String sku)
    {
        return detailsMap.get(sku);
    }
    
    public Purchase getPurchase(String sku)
    {
        return purchaseMap.get(sku);
    }
    
    void addProductDetails(ProductDetails details)
    {
        detailsMap.put(details.getSku(), details);
    }
    
    void addPurchase(Purchase purchase)
    {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
