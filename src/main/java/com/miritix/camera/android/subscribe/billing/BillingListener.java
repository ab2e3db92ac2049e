package com.miritix.camera.android.subscribe.billing;

import com.miritix.camera.android.subscribe.iab.SkuDetails;

import java.util.Map;

/**
 * SubscribeController 通知订阅页面的回调（在主线程）
 */
public interface BillingListener
{
    
    /** 计费初始化并查询库存的结果：false 表示 Google Play 计费不可用 */
    void setSubscribed(boolean subscribed);
    
    /** 购买成功；purchased 表示购买的 token 有效 */
    void onPurchased(String sku, boolean purchased);
    
    /** 购买失败（sku 为 null）或校验未通过 */
    void onSkuChanged(String sku);
    
    /** 订阅项（sku -> 商品信息和购买）已加载 */
    void setSubscriptions(Map<String, SkuDetails> subscriptions);
    
    /** 显示或隐藏进度 */
    void setProcessing(boolean processing);
}
