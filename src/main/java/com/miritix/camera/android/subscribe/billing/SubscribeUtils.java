/*
 * Static helpers shared by SubscribeController and SubscribeSyncHelper. They choose the
 * subscription SKU list (the server list from SubscribeHelper, else six built-in ids), turn a
 * queried Inventory into a SKU-to-SkuDetails map, and persist the first purchased entry to
 * preferences as token, SKU and on-flag. Read-side helpers derive the subscription type (0 yearly,
 * 1 monthly, -1 none) from those preferences and the server's month and year lists. The rest wrap
 * preference keys for sync timing and flags, check payloads and tokens, parse period strings and
 * rescale price strings.
 */
package com.miritix.camera.android.subscribe.billing;

import android.text.TextUtils;

import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.Inventory;
import com.miritix.camera.android.subscribe.iab.ProductDetails;
import com.miritix.camera.android.subscribe.iab.Purchase;
import com.miritix.camera.android.subscribe.iab.SkuDetails;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.vip.manager.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribeUtils
{
    
    /**
     * Always true, so callers that test it always proceed.
     */
    public static boolean isBillingSupported()
    {
        return true;
    }
    
    /**
     * Compares the purchase's developer payload with the literal SubscribeController passes to
     * launchPurchaseFlow; the two must match.
     */
    public static boolean verifyPurchase(Purchase purchase)
    {
        return "aJHVcApyzQXfIfcv1E7UgsgD2Bo=".equals(purchase.getDeveloperPayload());
    }
    
    /**
     * A token passes if it is non-empty and either at least 100 characters long or contains
     * ".AO-J". For example, a 99-character token without that marker fails.
     */
    public static boolean isValidToken(String token)
    {
        return !TextUtils.isEmpty(token) && (token.length() >= 100 || token.contains(".AO-J"));
    }
    
    /**
     * P是周期（period）的缩写，W是星期，D是天，例如P1W3D代表10天
     * @param time
     * @return 天数
     */
    public static int parseDuration(final String time)
    {
        int days;
        try
        {
            String newTime;
            // With "P1W3D" the indexes are 0, 2 and 4, giving 1*7 + 3 = 10 days. With "P3D" there
            // is no W, so substring(1, 2) yields 3.
            int index1 = time.indexOf("P");
            int index2 = time.indexOf("W");
            int index3 = time.indexOf("D");
            if(index2<0){
                newTime = time.substring(index1 + 1, index3);
                days = Integer.parseInt(newTime);
            }else{
                String newTimeb = time.substring(index1 + 1, index2);
                String newTimeb1 = time.substring(index2+1, index3);
                days = Integer.parseInt(newTimeb)*7 + Integer.parseInt(newTimeb1);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any parse failure falls back to 3 days, for example null input or a string without D
            // such as "P1M", where substring(1, -1) throws.
            days = 3;
        }
        return days;
    }
    
    public static List<String> getSubscriptionSkus()
    {
        // A new list is built on each call: the server list when it is non-empty, otherwise the
        // six built-in ids.
        List<String> subsIds = new ArrayList<String>();

        List<String> serverSubsId = SubscribeHelper.getInstance().getAllSubsData();
        if (serverSubsId != null && serverSubsId.size() > 0)
        {
            subsIds.addAll(serverSubsId);
        }
        else
        {
            // These fallback ids must match the ones buildSkuMap reads in its own fallback branch.
            subsIds.add("com.miritix.camera.android.monthlynormalvip");
            subsIds.add("com.miritix.camera.android.yearlynormalvip");
            subsIds.add("com.miritix.camera.android.monthlynormalvip1299");
            subsIds.add("com.miritix.camera.android.yearlynormalvip8399");
            subsIds.add("com.miritix.camera.android.monthlynormalvip3399");
            subsIds.add("com.miritix.camera.android.yearlynormalvip99");
        }
        return subsIds;
    }
    
    public static Map<String, SkuDetails> buildSkuMap(Inventory inventory)
    {
        List<String> serverSubsId = SubscribeHelper.getInstance().getAllSubsData();
        Map<String, SkuDetails> subscriptions = new HashMap<String, SkuDetails>();
        // In the server branch, one id without product details voids the whole map. For example,
        // three configured ids with one unknown give null, not two entries.
        if (serverSubsId != null && serverSubsId.size() > 0)
        {
            for (String serverSub : serverSubsId)
            {
                Purchase monthlyPurchase = inventory.getPurchase(serverSub);
                ProductDetails monthlyDetails = inventory.getProductDetails(serverSub);
                // 此id由后台配置，配置错误，没有意义需要返回空
                if (monthlyDetails == null)
                {
                    return null;
                }
                // Keyed by the SKU reported in the details, not by the requested id.
                subscriptions.put(monthlyDetails.getSku(), new SkuDetails(monthlyDetails, monthlyPurchase));
            }
        }
        else
        {
            Purchase monthlyPurchase = inventory.getPurchase("com.miritix.camera.android.monthlynormalvip");
            ProductDetails monthlyDetails = inventory.getProductDetails("com.miritix.camera.android.monthlynormalvip");
            
            Purchase yearlyPurchase = inventory.getPurchase("com.miritix.camera.android.yearlynormalvip");
            ProductDetails yearlyDetails = inventory.getProductDetails("com.miritix.camera.android.yearlynormalvip");
            
            Purchase monthlyPurchase1299 = inventory.getPurchase("com.miritix.camera.android.monthlynormalvip1299");
            ProductDetails monthlyDetails1299 = inventory.getProductDetails("com.miritix.camera.android.monthlynormalvip1299");
            
            Purchase yearlyPurchase8399 = inventory.getPurchase("com.miritix.camera.android.yearlynormalvip8399");
            ProductDetails yearlyDetails8399 = inventory.getProductDetails("com.miritix.camera.android.yearlynormalvip8399");
            
            Purchase monthlyPurchase3399 = inventory.getPurchase("com.miritix.camera.android.monthlynormalvip3399");
            ProductDetails monthlyDetails3399 = inventory.getProductDetails("com.miritix.camera.android.monthlynormalvip3399");

            Purchase yearlyPurchase99 = inventory.getPurchase("com.miritix.camera.android.yearlynormalvip99");
            ProductDetails yearlyDetails99 = inventory.getProductDetails("com.miritix.camera.android.yearlynormalvip99");
            
            // In the fallback branch, missing SKUs are just skipped; only all six missing gives
            // null.
            if (monthlyDetails != null)
            {
                subscriptions.put(monthlyDetails.getSku(), new SkuDetails(monthlyDetails, monthlyPurchase));
            }
            if (monthlyDetails1299 != null)
            {
                subscriptions.put(monthlyDetails1299.getSku(), new SkuDetails(monthlyDetails1299, monthlyPurchase1299));
            }
            if (yearlyDetails != null)
            {
                subscriptions.put(yearlyDetails.getSku(), new SkuDetails(yearlyDetails, yearlyPurchase));
            }
            if (yearlyDetails8399 != null)
            {
                subscriptions.put(yearlyDetails8399.getSku(), new SkuDetails(yearlyDetails8399, yearlyPurchase8399));
            }
            if (monthlyDetails3399 != null)
            {
                subscriptions.put(monthlyDetails3399.getSku(), new SkuDetails(monthlyDetails3399, monthlyPurchase3399));
            }

            if (yearlyDetails99 != null)
            {
                subscriptions.put(yearlyDetails99.getSku(), new SkuDetails(yearlyDetails99, yearlyPurchase99));
            }
        }
        
        // Returns null rather than an empty map, which callers treat as a failed lookup.
        return subscriptions.size() > 0 ? subscriptions : null;
    }
    
    /**
     * A null map leaves preferences unchanged. Otherwise the first purchased entry in HashMap
     * iteration order is stored and the loop stops; with none purchased, the stored subscription
     * is cleared.
     */
    public static void storeActiveSubscription(Map<String, SkuDetails> subscriptions)
    {
        if (subscriptions == null)
        {
            return;
        }
        for (String key : subscriptions.keySet())
        {
            SkuDetails details = subscriptions.get(key);
            if (details.isPurchased())
            {
                storeSubscription(key, details.getToken());
                return;
            }
        }
        storeSubscription("", "");
    }
    
    /**
     * A purchased entry whose token fails isValidToken also clears the stored values.
     * VipManager.onSubscribed runs only on the valid branch.
     */
    private static void storeSubscription(final String sku, final String token)
    {
        if (isValidToken(token) && !TextUtils.isEmpty(sku))
        {
            PrefsUtil.putString("pref_subscribe_token", token);
            PrefsUtil.putBoolean("pref_subscribe_on", true);
            PrefsUtil.putString("pref_subscribe_sku", sku);
            VipManager.onSubscribed();
        }
        else
        {
            PrefsUtil.putString("pref_subscribe_token", "");
            PrefsUtil.putBoolean("pref_subscribe_on", false);
            PrefsUtil.putString("pref_subscribe_sku", "");
        }
    }
    
    /**
     * Returns -1 unless the on-flag is set, the token is valid and a SKU is stored; otherwise the
     * result comes from getTypeForSku.
     */
    public static int getSubscriptionType()
    {
        String token = PrefsUtil.getString("pref_subscribe_token", "");
        String sku = PrefsUtil.getString("pref_subscribe_sku", "");
        boolean on = PrefsUtil.getBoolean("pref_subscribe_on", false);
        if (on && SubscribeUtils.isValidToken(token) && !TextUtils.isEmpty(sku))
        {
            return getTypeForSku(sku);
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Checks the server month, month-sale, year-sale and year lists in that order and returns on
     * the first match. It gives 1 for either month list, 0 for either year list, and -1 when the
     * SKU is in none of them or the lists are empty.
     */
    public static int getTypeForSku(String sku)
    {
        List<String> serverMonth = SubscribeHelper.getInstance().getMonthSubscribe();
        if (serverMonth != null && serverMonth.size() > 0)
        {
            for (String monthSub : serverMonth)
            {
                if (monthSub.equals(sku))
                {
                    return 1;
                }
            }
        }

        List<String> serverMonthSale = SubscribeHelper.getInstance().getMonthSaleSubscribe();
        if (serverMonthSale != null && serverMonthSale.size() > 0)
        {
            for (String monthSaleSub : serverMonthSale)
            {
                if (monthSaleSub.equals(sku))
                {
                    return 1;
                }
            }
        }

        List<String> serverYearSale = SubscribeHelper.getInstance().getYearSaleSubscribe();
        if (serverYearSale != null && serverYearSale.size() > 0)
        {
            for (String yearSaleSub : serverYearSale)
            {
                if (yearSaleSub.equals(sku))
                {
                    return 0;
                }
            }
        }

        List<String> serverYear = SubscribeHelper.getInstance().getYearSubscribe();
        if (serverYear != null && serverYear.size() > 0)
        {
            for (String yearSub : serverYear)
            {
                if (yearSub.equals(sku))
                {
                    return 0;
                }
            }
        }

        return -1;
    }
    
    public static String getSubscriptionTypeName()
    {
        // Passing the stored type through getTypeName means no active subscription yields an empty
        // string.
        int type = getSubscriptionType();
        return getTypeName(type);
    }
    
    public static String getCurrentSku()
    {
        return PrefsUtil.getString("pref_subscribe_sku", "");
    }
    
    public static boolean isStartupSyncPending()
    {
        // Set by SubscribeSyncHelper while a sync runs and read by both of its entry points.
        return PrefsUtil.getBoolean("pref_vip_startup_sync", false);
    }
    
    /**
     * 获取已经同步状态
     * @return key是否同步
     */
    public static boolean isKeySynced()
    {
        return PrefsUtil.getBoolean("basics_key_sync", false);
    }
    
    /**
     * 设置已经同步状态
     * isSynced true是 false否
     */
    public static void setKeySynced(final boolean isSynced)
    {
        PrefsUtil.putBoolean("basics_key_sync", isSynced);
    }
    
    public static void setStartupSyncPending(final boolean pending)
    {
        PrefsUtil.putBoolean("pref_vip_startup_sync", pending);
    }
    
    public static void setLastSyncTime(final long time)
    {
        // Written by periodicSync before each query. A missing value reads as 0, so the first
        // periodic check always passes.
        PrefsUtil.putLong("pref_last_sync_time", time);
    }
    
    /**
     * 保存时间
     * @param time
     */
    public static void setKeySyncTime(final long time)
    {
        PrefsUtil.putLong("basics_key_sync_time", time);
    }
    
    /**
     * 获取时间
     */
    public static long getKeySyncTime()
    {
        return PrefsUtil.getLong("basics_key_sync_time", 0L);
    }
    
    public static long getLastSyncTime()
    {
        return PrefsUtil.getLong("pref_last_sync_time", 0L);
    }
    
    public static String formatPrice(String str, float discount)
    {
        String firstString = str;
        // Only the first decimal number counts, so a price without a decimal point, such as "$10",
        // comes back unchanged.
        Pattern aPattern = Pattern.compile("\\d+\\.\\d+");// 正则判断
        Matcher aMather = aPattern.matcher(firstString);
        Logger.debug("getMountPrice", "price : " + str);
        if (aMather.find())
        {
            Float aFloat = Float.valueOf(aMather.group());
            Logger.debug("getMountPrice", "aFloat : " + aFloat);
            
            // 计算后商品的的金额
            aFloat = aFloat * discount;
            // Truncates to two decimals instead of rounding: "$9.99" with discount 0.5 gives
            // 4.995, cut to 4.99. Float formatting means "$10.00" at 0.5 becomes "5.0".
            aFloat = (float) ((int) (aFloat * 100)) / 100;
            // 找数字的位置
            int start = aMather.start();
            Logger.debug("getMountPrice", "start : " + start);
            int end = aMather.end();
            Logger.debug("getMountPrice", "end : " + end);
            // 分割
            if (start > 0)
            {
                // With a prefix, the text after the number is dropped, so "$9.99/mo" becomes
                // "$4.99". A number at the start keeps its suffix instead, so "9.99 USD" becomes
                // "4.99 USD".
                firstString = str.substring(0, start);
                Logger.debug("getMountPrice", "priceChar : " + firstString);
                return firstString + aFloat;
            }
            else
            {
                firstString = str.substring(end);
                Logger.debug("getMountPrice", "priceChar : " + firstString);
                return aFloat + firstString;
            }
            
        }
        return str;
    }
    
    /**
     * Reverses the codes from getTypeForSku; any other value, including -1, gives an empty string.
     */
    public static String getTypeName(int type)
    {
        if (type == 0)
        {
            return "type_year";
        }
        else if (type == 1)
        {
            return "type_month";
        }
        else
        {
            return "";
        }
    }
}
