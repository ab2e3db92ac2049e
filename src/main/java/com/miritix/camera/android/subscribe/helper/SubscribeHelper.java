/*
 * Keeps the subscription SKU ids in four groups (monthly, monthly sale, yearly and yearly sale) in
 * one lazily created shared instance, and starts a repeating status sync. getAllSubsData joins the
 * groups in that order. schueSync starts the repeating sync at most once per instance.
 */
package com.miritix.camera.android.subscribe.helper;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.subscribe.billing.SubscribeSyncHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订阅的 sku 分组（月、月优惠、年、年优惠），以及订阅状态的定时同步
 */
public class SubscribeHelper
{
    
    private static SubscribeHelper instance;
    
    /**
     * Arrays.asList gives fixed-size lists and the getters return them as they are, so callers can
     * read them, but adding or removing throws UnsupportedOperationException.
     */
    private final List<String> monthSubscribe = Arrays.asList(
            "com.miritix.camera.android.monthlynormalvip", "com.miritix.camera.android.monthlynormalvip1299");
    
    private final List<String> monthSaleSubscribe = Arrays.asList("com.miritix.camera.android.monthlynormalvip3399");
    
    private final List<String> yearSubscribe = Arrays.asList(
            "com.miritix.camera.android.yearlynormalvip", "com.miritix.camera.android.yearlynormalvip8399");
    
    private final List<String> yearSaleSubscribe = Arrays.asList("com.miritix.camera.android.yearlynormalvip99");
    
    /**
     * Set by the first schueSync call and never cleared, so later calls return at once.
     */
    private boolean syncScheduled;
    
    public static synchronized SubscribeHelper getInstance()
    {
        if (instance == null)
        {
            instance = new SubscribeHelper();
        }
        return instance;
    }
    
    public List<String> getMonthSubscribe()
    {
        return monthSubscribe;
    }
    
    public List<String> getMonthSaleSubscribe()
    {
        return monthSaleSubscribe;
    }
    
    public List<String> getYearSubscribe()
    {
        return yearSubscribe;
    }
    
    public List<String> getYearSaleSubscribe()
    {
        return yearSaleSubscribe;
    }
    
    public List<String> getAllSubsData()
    {
        // Builds a new list on each call, e.g. 2 + 1 + 2 + 1 = 6 ids, with the monthly ids first
        // and the yearly sale id last.
        List<String> all = new ArrayList<String>(monthSubscribe);
        all.addAll(monthSaleSubscribe);
        all.addAll(yearSubscribe);
        all.addAll(yearSaleSubscribe);
        return all;
    }
    
    /**
     * 安排订阅状态的定时同步：每 24 小时执行一次 SubscribeSyncHelper.periodicSync
     */
    public synchronized void schueSync()
    {
        if (syncScheduled)
        {
            return;
        }
        syncScheduled = true;
        CameraApp.postDelayedRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SubscribeSyncHelper.getInstance().periodicSync();
                // The runnable posts itself again, so periodicSync repeats every 86400000 ms. The
                // first run comes 24 hours after scheduling, not at once.
                CameraApp.postDelayedRunOnUiThread(this, 86400000L);
            }
        }, 86400000L);
    }
}
