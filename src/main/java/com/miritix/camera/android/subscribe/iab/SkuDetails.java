/*
 * Couples a product's details with its purchase, if any. A null purchase means not purchased, and
 * setPurchase can attach a purchase later.
 */
package com.miritix.camera.android.subscribe.iab;

/**
 * 一个订阅项：商品信息和（若已购买）它的购买
 */
public class SkuDetails
{
    
    private ProductDetails details;
    
    private Purchase purchase;
    
    public SkuDetails(ProductDetails details, Purchase purchase)
    {
        this.details = details;
        this.purchase = purchase;
    }
    
    public boolean isPurchased()
    {
        return purchase != null;
    }
    
    public String getToken()
    {
        return purchase == null ? "" : purchase.getToken();
    }
    
    public void setPurchase(Purchase purchase)
    {
        this.purchase = purchase;
    }
    
    public String getPrice()
    {
        // Both price getters dereference details, so it must be non-null even when the item has no
        // purchase.
        return details.getPrice();
    }
    
    /** 价格，单位为百万分之一货币单位（micros） */
    public long getPriceAmount()
    {
        return details.getPriceAmountMicros();
    }
}
