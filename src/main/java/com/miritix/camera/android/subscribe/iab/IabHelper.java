/*
 * Binds to the billing service, then runs inventory queries and purchase flows against it and
 * reports each outcome to a listener as an IabResult. startSetup must report success before
 * queryInventoryAsync or launchPurchaseFlow is called, because both begin with checkSetupDone. The
 * asyncInProgress flag allows one query or purchase at a time, and it is set and cleared only
 * inside a synchronized pair. An inventory query clears the flag on its worker thread and then
 * posts its result to the main looper. A purchase clears the flag on each error path or in
 * handleActivityResult, so the activity's onActivityResult has to call handleActivityResult.
 * dispose unbinds the service and stops pending inventory results from being delivered.
 */
package com.miritix.camera.android.subscribe.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.miritix.camera.android.log.Logger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内计费（Play billing v3）：绑定 billing 服务，查询库存，发起购买并处理购买结果。
 * 查询在后台线程进行，回调在主线程。
 * 购买数据的签名不在这里校验；购买的有效性由 SubscribeUtils（developer payload、token）判断。
 */
public class IabHelper
{
    
    /**
     * Success code of the billing service; the negative IABHELPER_ codes below are produced by
     * this class itself, not returned by the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    
    public static final int IABHELPER_USER_CANCELLED = -1005;
    
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    
    public static final int IABHELPER_SERVICE_UNAVAILABLE = -1010;
    
    public interface OnSetupFinishedListener
    {
        void onSetupFinished(IabResult result);
    }
    
    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
    
    public interface OnPurchaseFinishedListener
    {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }
    
    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }
    
    /**
     * Application context, so the helper never keeps an Activity; used for binding, unbinding and
     * the package name.
     */
    private Context context;
    
    private boolean debugLog;
    
    /**
     * Set only when the service reports OK from isBillingSupported for subscriptions;
     * checkSetupDone throws while it is false, and dispose clears it.
     */
    private boolean setupDone;
    
    /**
     * Once dispose sets this, a late service connection is ignored and inventory results already
     * posted to the main thread are dropped.
     */
    private boolean disposed;
    
    /**
     * True from a successful flagStartAsync until flagEndAsync; it is read and written only inside
     * those two synchronized methods.
     */
    private boolean asyncInProgress;
    
    /**
     * Binder proxy for the billing service; it is null before the connection, after a disconnect
     * and after dispose.
     */
    private IInAppBillingService service;
    
    private ServiceConnection serviceConn;
    
    /**
     * Request code of the purchase in flight, compared in handleActivityResult to recognise that
     * purchase's result.
     */
    private int requestCode;
    
    /**
     * Item type passed to launchPurchaseFlow, given to the Purchase that handleActivityResult
     * builds from the returned data.
     */
    private String purchasingItemType;
    
    /**
     * Non-null only from a started purchase intent until its result; handleActivityResult rejects
     * results while it is null and clears it before calling back, so each result is delivered
     * once.
     */
    private OnPurchaseFinishedListener purchaseListener;
    
    /**
     * Bound to the main looper so inventory results reach the listener on the main thread,
     * although the query runs on a worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * @param base64PublicKey 应用的 licence 公钥（签名不在这里校验，见类注释）
     */
    public IabHelper(Context ctx, String base64PublicKey)
    {
        context = ctx.getApplicationContext();
    }
    
    public void enableDebugLogging(boolean enable)
    {
        debugLog = enable;
    }
    
    public void startSetup(final OnSetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup.");
        // The connection callback finishes the setup by checking subscription support. So the
        // listener is called from that callback, and from startSetup itself only when binding
        // fails at once.
        serviceConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                service = null;
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // A connection that arrives after dispose is ignored, so the listener is never
                // called for a disposed helper.
                if (disposed)
                {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null)
                {
                    listener.onSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try
                {
                    // Uses API version 3 and item type subs. Setup counts as done only for OK, and
                    // any other code is passed to the listener unchanged as a failed result.
                    int response = service.isBillingSupported(3, context.getPackageName(), "subs");
                    if (response == BILLING_RESPONSE_RESULT_OK)
                    {
                        setupDone = true;
                    }
                    listener.onSetupFinished(new IabResult(response,
                            setupDone ? "Setup successful." : "Subscriptions are not available."));
                }
                catch (RemoteException e)
                {
                    listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };
        // Explicit intent limited to the com.android.vending package, so only that package's
        // billing service can be bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false no connection callback follows, so the failure is
        // reported here. serviceConn is cleared so that dispose won't try to unbind it.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE))
        {
            serviceConn = null;
            listener.onSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }
    
    public void dispose()
    {
        logDebug("Disposing.");
        setupDone = false;
        // Unbinds only when a bind was made and not already undone.
        if (serviceConn != null && context != null)
        {
            context.unbindService(serviceConn);
        }
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }
    
    /**
     * Queries owned subscriptions always, and owned in-app items only when moreItemSkus is
     * non-null, on a new thread and optionally with product details. Throws IllegalStateException
     * before setup, and IabAsyncInProgressException while another operation is running.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException
    {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The service and package name are read now on the calling thread, so the worker uses
        // these captured values and not the fields.
        final IInAppBillingService billing = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Inventory inventory = new Inventory();
                int response;
                try
                {
                    // Subscriptions are queried first; a non-OK code here skips the in-app query
                    // and becomes the final result.
                    response = queryItems(billing, packageName, "subs", querySkuDetails, moreSubsSkus, inventory);
                    if (response == BILLING_RESPONSE_RESULT_OK && moreItemSkus != null)
                    {
                        response = queryItems(billing, packageName, "inapp", querySkuDetails, moreItemSkus, inventory);
                    }
                }
                catch (RemoteException e)
                {
                    // Each exception becomes a local error code, and the listener still receives
                    // the inventory gathered up to that point along with the failed result.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                catch (JSONException e)
                {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, "Inventory refresh");
                // Cleared on the worker before the callback is posted, so the listener may start
                // another operation from inside its callback.
                flagEndAsync();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked on the main thread when the result is delivered, so a dispose
                        // between the query and delivery drops the result.
                        if (!disposed)
                        {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }, "IabHelper").start();
    }
    
    /** 查询一种类型的已购买项（分页）和商品信息，加入 inventory；返回响应码 */
    private static int queryItems(IInAppBillingService billing, String packageName, String itemType,
            boolean querySkuDetails, List<String> skus, Inventory inventory) throws RemoteException, JSONException
    {
        // Gathers the SKUs of owned items, then adds the requested SKUs not already present, so
        // details are fetched for both kinds.
        ArrayList<String> allSkus = new ArrayList<String>();
        String continueToken = null;
        // getPurchases returns results in pages; a non-empty continuation token asks for the next
        // page, and a null or empty one ends the loop.
        do
        {
            Bundle owned = billing.getPurchases(3, packageName, itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                return response;
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String purchaseData : purchaseDataList)
            {
                Purchase purchase = new Purchase(itemType, purchaseData);
                inventory.addPurchase(purchase);
                allSkus.add(purchase.getSku());
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        }
        while (continueToken != null && continueToken.length() > 0);
        
        // Without details the owned purchases are enough for success, and the skus list is
        // ignored.
        if (!querySkuDetails)
        {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (skus != null)
        {
            for (String sku : skus)
            {
                if (!allSkus.contains(sku))
                {
                    allSkus.add(sku);
                }
            }
        }
        // 每次最多查询 20 个 sku
        for (int start = 0; start < allSkus.size(); start += 20)
        {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(allSkus.subList(start, Math.min(start + 20, allSkus.size()))));
            Bundle details = billing.getSkuDetails(3, packageName, itemType, query);
            // A missing DETAILS_LIST is an error: the bundle's code if that code is not OK, and
            // otherwise IABHELPER_BAD_RESPONSE, because OK without a list is malformed.
            if (!details.containsKey("DETAILS_LIST"))
            {
                int response = getResponseCode(details);
                return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
            }
            for (String json : details.getStringArrayList("DETAILS_LIST"))
            {
                inventory.addProductDetails(new ProductDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }
    
    /**
     * Requests a buy intent and starts it for result. When oldSkus is non-empty it uses API
     * version 5 getBuyIntentToReplaceSkus to replace those subscriptions, and otherwise version 3
     * getBuyIntent; extraData goes to the service as the developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try
        {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = (oldSkus == null || oldSkus.isEmpty())
                    ? service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData)
                    : service.getBuyIntentToReplaceSkus(5, context.getPackageName(), oldSkus, sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                // Each failure before the intent starts clears the async flag itself, because no
                // activity result will follow to clear it.
                flagEndAsync();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The state used by handleActivityResult is stored only after a usable buy intent
            // exists, just before the activity is started.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            // No fill-in data and no flag changes; the result returns to act's onActivityResult
            // under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            flagEndAsync();
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
        catch (RemoteException e)
        {
            flagEndAsync();
            listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }
    
    /**
     * 处理购买界面返回的结果；返回 true 表示该结果属于购买流程并已处理
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with another request code, or arriving when no purchase is pending, are left for
        // the caller to handle.
        if (requestCode != this.requestCode || purchaseListener == null)
        {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        if (data == null)
        {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as OK, so a RESULT_OK return that carries purchase data
        // is treated as a success.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
        {
            if (purchaseData == null)
            {
                listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData"), null);
                return true;
            }
            try
            {
                Purchase purchase = new Purchase(purchasingItemType, purchaseData);
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
            catch (JSONException e)
            {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            // The purchase activity returned OK but the service reported an error; that service
            // code is passed on.
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        else
        {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }
    
    /** 响应码：没有 RESPONSE_CODE 视为成功 */
    private static int getResponseCode(Bundle bundle)
    {
        // A null bundle and a missing key both give OK. The code may arrive as an Integer or a
        // Long, so both are narrowed to int, and any other type throws ClassCastException.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null)
        {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Long ? (int) ((Long) code).longValue() : (Integer) code;
    }
    
    private void checkSetupDone(String operation)
    {
        if (!setupDone)
        {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
    
    /**
     * Synchronized test-and-set, because the worker thread clears the flag while the main thread
     * may try to set it.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException
    {
        if (asyncInProgress)
        {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }
    
    private synchronized void flagEndAsync()
    {
        asyncInProgress = false;
    }
    
    private void logDebug(String msg)
    {
        if (debugLog)
        {
            Logger.debug("IabHelper", msg);
        }
    }
}
