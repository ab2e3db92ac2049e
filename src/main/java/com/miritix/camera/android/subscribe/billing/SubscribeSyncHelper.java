/*
 * Runs a background subscription sync that needs no Activity. A lazily created singleton builds an
 * IabHelper on the application context, queries the subscription inventory, persists the active
 * subscription through SubscribeUtils and then disposes the helper. syncOnStartup and periodicSync
 * both lead into querySubscription, which is guarded by the live helper and by a persisted pending
 * flag that disconnect clears. periodicSync also limits itself to one run per 24 hours using a
 * stored timestamp.
 */
package com.miritix.camera.android.subscribe.billing;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.subscribe.iab.IabHelper;
import com.miritix.camera.android.subscribe.iab.IabResult;
import com.miritix.camera.android.subscribe.iab.Inventory;

public class SubscribeSyncHelper
{
    
    /**
     * Created on the first getInstance() call. Only getInstance is synchronized.
     */
    private static SubscribeSyncHelper instance = null;
    
    /**
     * Non-null while a sync is running and cleared by disconnect(), which lets querySubscription
     * use it as a re-entry guard.
     */
    private IabHelper billingHelper;
    
    private SubscribeSyncHelper()
    {
    }
    
    public static synchronized SubscribeSyncHelper getInstance()
    {
        if (instance == null)
        {
            instance = new SubscribeSyncHelper();
        }
        return instance;
    }
    
    public void syncOnStartup()
    {
        // 获取已订阅的sku
        if (!SubscribeUtils.isStartupSyncPending())
        {
            // Skipped while the persisted pending flag is still set.
            querySubscription();
        }
    }
    
    public void periodicSync()
    {
        if (Logger.isEnabled())
        {
            Logger.debug("SubcribeSyncHelper", "定时获取任务启动");
        }
        // 每24小时获取一次
        if (System.currentTimeMillis() - SubscribeUtils.getLastSyncTime() >= 86400000 && !SubscribeUtils.isStartupSyncPending())
        {
            if (Logger.isEnabled())
            {
                Logger.debug("SubcribeSyncHelper", "时间判断成功");
            }
            // 86400000 ms is 24 hours. With the last sync stored at T, a call at T+23h does
            // nothing and one at T+24h proceeds. The stamp is written before the query, so even a
            // failed query waits a full day for its next periodic run.
            SubscribeUtils.setLastSyncTime(System.currentTimeMillis());
            // isBillingSupported always returns true, so this check never blocks.
            if (SubscribeUtils.isBillingSupported())
            {
                if (Logger.isEnabled())
                {
                    Logger.debug("SubcribeSyncHelper", "当前已经订阅，准备获取订阅状态");
                }
                querySubscription();
            }
        }
    }
    
    private void querySubscription()
    {
        // 已经创建，直接返回
        if (billingHelper != null)
        {
            return;
        }
        
        if (Logger.isEnabled())
        {
            Logger.debug("SubcribeSyncHelper", "开始同步订阅状态");
        }
        
        // Persisted, so syncOnStartup and periodicSync skip while this sync is outstanding;
        // disconnect() clears it.
        SubscribeUtils.setStartupSyncPending(true);
        
        // Built on the application context because no Activity is involved. The key literal
        // matches the one SubscribeController passes.
        billingHelper = new IabHelper(
                CameraApp.getApplication(),
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm13Jx1PHeynoIxd+KECI5dUUaFBN77bKFLEgrOF6Eon49WyytPC0vBr2ZZdvblZ/yv0WqKfEWrEP0XJh0owgzVLaYWI5HjleLt7edT2Lp9UzRfJWbRsMy8pb0HwhgYDnAL+xxXNjlJ42e+WN7x4igpgMF3kdPiaVX6hkGQRJeI0kPFBCblo3fbR178m+W0HgqpZYKYwSt5/X9E+X3gCsehSaoXr+rtLLa9SjkyfpaLt2SN+d4a1iuCSVMmaeFsMcPOnFydZcGjSzkzC9WqGvzYQVppK4NTy/J4yRkqYe+nV/QV732WEejiOj3GkAAYuRghpDDia8LYj9Wi98mIB+AQIDAQAB");
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener()
        {
            @Override
            public void onSetupFinished(IabResult result)
            {
                if (result.isSuccess())
                {
                    if (Logger.isEnabled())
                    {
                        Logger.debug("SubcribeSyncHelper", "初始化成功");
                    }
                    // 查询订阅状态
                    try
                    {
                        billingHelper.queryInventoryAsync(true, null, SubscribeUtils.getSubscriptionSkus(),
                                new IabHelper.QueryInventoryFinishedListener()
                                {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                                    {
                                        if (result.isSuccess())
                                        {
                                            if (Logger.isEnabled())
                                            {
                                                Logger.debug("SubcribeSyncHelper", "订阅信息获取成功");
                                            }
                                            // buildSkuMap may return null, in which case
                                            // storeActiveSubscription leaves the stored
                                            // subscription unchanged.
                                            SubscribeUtils.storeActiveSubscription(SubscribeUtils.buildSkuMap(inventory));
                                        }
                                        else
                                        {
                                            if (Logger.isEnabled())
                                            {
                                                Logger.debug("SubcribeSyncHelper", "订阅信息获取失败");
                                            }
                                        }
                                        // Runs after both success and failure, releasing the
                                        // helper so a later sync can start.
                                        SubscribeSyncHelper.this.disconnect();
                                    }
                                });
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        // When another async operation is running, only the stack trace is printed
                        // and disconnect() is not called from here.
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (Logger.isEnabled())
                    {
                        Logger.debug("SubcribeSyncHelper", "初始化失败");
                    }
                    // fail to initialize.
                    SubscribeSyncHelper.this.disconnect();
                }
            }
        });
    }
    
    /**
     * Clears the pending flag even when no helper exists, then disposes and nulls the helper so
     * querySubscription's guard passes next time.
     */
    private void disconnect()
    {
        SubscribeUtils.setStartupSyncPending(false);
        if (billingHelper != null)
        {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
}
