/*
 * Runs in-app subscription billing for one Activity. setup() connects an IabHelper, registers for
 * purchase-update broadcasts and queries the subscription inventory. The result becomes a SKU map
 * that is persisted and pushed to the caller's BillingListener. purchase() launches a purchase
 * flow, and the Activity must finish it by forwarding onActivityResult to handleActivityResult;
 * purchaseListener then checks the payload, updates the map and reports the outcome. Each
 * notification is reposted to the UI thread and dropped while the Activity is finishing, and
 * dispose() tears everything down so that late async results return early.
 */
package com.miritix.camera.android.subscribe.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.subscribe.iab.IabBroadcastReceiver;
import com.miritix.camera.android.subscribe.iab.IabHelper;
import com.miritix.camera.android.subscribe.iab.IabResult;
import com.miritix.camera.android.subscribe.iab.Inventory;
import com.miritix.camera.android.subscribe.iab.Purchase;
import com.miritix.camera.android.subscribe.iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements BillingListener itself, so the async billing listeners can call the same setX methods
 * that forward to the wrapped callback.
 */
public class SubscribeController implements BillingListener, IabBroadcastReceiver.BroadcastListener
{
    
    /**
     * Used for the billing helper, receiver registration and UI-thread posting. The forwarding
     * methods dereference it without a null check, so it must be non-null.
     */
    private Activity activity;
    
    /**
     * Null before setup() and after dispose(). The async listeners treat null as torn down and
     * stop.
     */
    private IabHelper billingHelper;
    
    /**
     * Cleared by dispose(), which is why each posted Runnable checks it again when it runs.
     */
    private BillingListener callback;
    
    private int requestCode;
    
    /**
     * Set true only after a successful inventory query yields a SKU map, whether or not any SKU is
     * purchased. purchase() requires it.
     */
    private boolean subscribed;
    
    /**
     * Keyed by SKU as built by SubscribeUtils.buildSkuMap. It stays null until the first
     * successful query and is changed in place when a purchase completes.
     */
    private Map<String, SkuDetails> subscriptions;
    
    /**
     * Created and registered only after setup succeeds, so dispose() unregisters it only when it
     * is non-null.
     */
    private IabBroadcastReceiver broadcastReceiver;
    
    public SubscribeController(Activity activity, @NonNull BillingListener callback, int requestCode)
    {
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
        subscribed = false;
    }
    
    public void setup()
    {
        // The second argument is the app's billing public key, passed as it stands to IabHelper.
        billingHelper = new IabHelper(
                activity,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm13Jx1PHeynoIxd+KECI5dUUaFBN77bKFLEgrOF6Eon49WyytPC0vBr2ZZdvblZ/yv0WqKfEWrEP0XJh0owgzVLaYWI5HjleLt7edT2Lp9UzRfJWbRsMy8pb0HwhgYDnAL+xxXNjlJ42e+WN7x4igpgMF3kdPiaVX6hkGQRJeI0kPFBCblo3fbR178m+W0HgqpZYKYwSt5/X9E+X3gCsehSaoXr+rtLLa9SjkyfpaLt2SN+d4a1iuCSVMmaeFsMcPOnFydZcGjSzkzC9WqGvzYQVppK4NTy/J4yRkqYe+nV/QV732WEejiOj3GkAAYuRghpDDia8LYj9Wi98mIB+AQIDAQAB");
        billingHelper.enableDebugLogging(false);
        Logger.debug("SubscribeController", "Starting setup.");
        
        // Busy state is raised before the async setup and lowered by whichever failure or success
        // path ends the sequence.
        setProcessing(true);
        
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener()
        {
            @Override
            public void onSetupFinished(IabResult result)
            {
                Logger.debug("SubscribeController", "Setup finished.");
                
                // The activity and helper are checked again because setup completes asynchronously
                // and dispose() may have run in the meantime.
                if (activity == null || activity.isFinishing() || billingHelper == null || !result.isSuccess())
                {
                    logError("Problem setting up in-app billing: " + result);
                    setProcessing(false);
                    setSubscribed(false);
                    return;
                }
                
                // The receiver gets this controller as its listener and is filtered to the Play
                // Store purchases-updated action.
                broadcastReceiver = new IabBroadcastReceiver(SubscribeController.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(broadcastReceiver, broadcastFilter);
                
                Logger.debug("SubscribeController", "Setup successful. Querying inventory.");
                try
                {
                    // Asks for details on every SKU from getSubscriptionSkus; the result arrives
                    // in inventoryListener.
                    billingHelper.queryInventoryAsync(true, null, SubscribeUtils.getSubscriptionSkus(), inventoryListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    logError("Error querying inventory. Another async operation in progress.");
                }
                
            }
        });
    }
    
    /**
     * Shared by setup() and refreshInventory(), so both paths end in the same outcomes: a failure
     * clears the subscribed flag, and a success pushes the map.
     */
    private IabHelper.QueryInventoryFinishedListener inventoryListener =
            new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Logger.debug("SubscribeController", "Query inventory finished.");
            
            // After dispose() the result is ignored without touching the busy or subscribed state.
            if (activity == null || activity.isFinishing() || billingHelper == null)
            {
                return;
            }
            
            if (result.isFailure())
            {
                logError("Failed to query inventory: " + result);
                setProcessing(false);
                setSubscribed(false);
                return;
            }
            Logger.debug("SubscribeController", "Query inventory was successful.");
            
            Map<String, SkuDetails> inventorys = SubscribeUtils.buildSkuMap(inventory);
            // buildSkuMap gives null when a server-configured SKU has no details or no SKU was
            // found at all, so this is handled like a failed query.
            if (inventorys == null)
            {
                // null means error
                setProcessing(false);
                setSubscribed(false);
                return;
            }
            
            // Processing is cleared before the map is pushed. setSubscriptions also persists the
            // active SKU to preferences.
            setProcessing(false);
            setSubscribed(true);
            setSubscriptions(inventorys);
        }
    };
    
    void logError(String message)
    {
        Logger.error("SubscribeController", "**** Error: " + message);
    }
    
    @Override
    public void setSubscribed(final boolean subscribed)
    {
        // Stored before the finishing check, so isSubscribed() stays accurate even when no
        // notification is sent.
        this.subscribed = subscribed;
        if (activity.isFinishing())
        {
            return;
        }
        
        // Reposted so the callback runs on the UI thread, whatever thread the billing result came
        // from.
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                // Checked inside the Runnable because dispose() can clear the callback between
                // posting and running.
                if (callback != null)
                {
                    callback.setSubscribed(subscribed);
                }
            }
        });
    }
    
    @Override
    public void onPurchased(final String sku, final boolean purchased)
    {
        if (activity.isFinishing())
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onPurchased(sku, purchased);
                }
            }
        });
    }
    
    @Override
    public void onSkuChanged(final String sku)
    {
        if (activity.isFinishing())
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onSkuChanged(sku);
                }
            }
        });
    }
    
    @Override
    public void setSubscriptions(final Map<String, SkuDetails> subscriptions)
    {
        // Stored and persisted before the finishing check, so preferences follow the latest map
        // even while the Activity is closing.
        this.subscriptions = subscriptions;
        SubscribeUtils.storeActiveSubscription(this.subscriptions);
        if (activity.isFinishing())
        {
            return;
        }
        
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.setSubscriptions(subscriptions);
                }
            }
        });
    }
    
    @Override
    public void setProcessing(final boolean processing)
    {
        if (activity.isFinishing())
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.setProcessing(processing);
                }
            }
        });
    }
    
    @Override
    public void refreshInventory()
    {
        // Does nothing before setup() or after dispose(). If a query is already running, this call
        // only prints the stack trace.
        if (billingHelper != null)
        {
            try
            {
                billingHelper.queryInventoryAsync(true, null, SubscribeUtils.getSubscriptionSkus(), inventoryListener);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    public boolean isSubscribed()
    {
        return subscribed;
    }
    
    public boolean purchase(String sku)
    {
        // Needs a loaded inventory and a non-empty SKU; otherwise it returns false and nothing is
        // launched.
        if (isSubscribed() && !TextUtils.isEmpty(sku) && subscriptions != null)
        {
            // Every other SKU that is already purchased goes into oldSkus. For example, buying B
            // while A is purchased sends [A], and buying A again sends [].
            List<String> oldSkus = new ArrayList<String>();
            for (String key : subscriptions.keySet())
            {
                if (!sku.equals(key) && subscriptions.get(key).isPurchased())
                {
                    oldSkus.add(key);
                }
            }
            try
            {
                // IabHelper matches request code 10001 later in handleActivityResult. The last
                // argument is the developer payload that SubscribeUtils.verifyPurchase compares
                // with its own literal, so the two strings must stay equal.
                billingHelper.launchPurchaseFlow(
                        activity,
                        sku,
                        "subs",
                        oldSkus,
                        10001,
                        purchaseListener,
                        "aJHVcApyzQXfIfcv1E7UgsgD2Bo=");
            }
            catch (Throwable e)
            {
                Logger.debug("SubscribeController", "", e);
            }
            // True means the preconditions held and a launch was attempted; an exception from the
            // launch is only logged.
            return true;
        }
        
        return false;
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.debug("SubscribeController", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // The Activity must forward onActivityResult here for purchaseListener to fire. It returns
        // false before setup or after dispose; otherwise IabHelper reports whether the result was
        // its own.
        return (billingHelper == null) ? false : billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Nulling billingHelper makes late setup, inventory and purchase results return early, and
     * nulling callback silences Runnables that are already posted; the activity reference is kept.
     */
    public void dispose()
    {
        try
        {
            if (broadcastReceiver != null)
            {
                activity.unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
            if (billingHelper != null)
            {
                billingHelper.dispose();
                billingHelper = null;
            }
            callback = null;
        }
        catch (Throwable e)
        {
            Logger.debug("SubscribeController", "", e);
        }
    }
    
    private IabHelper.OnPurchaseFinishedListener purchaseListener =
            new IabHelper.OnPurchaseFinishedListener()
    {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase)
        {
            Logger.debug("SubscribeController", "Purchase finished: " + result + ", purchase: " + purchase);
            
            // Ignored after dispose() or once the Activity is finishing, so neither the map nor
            // the trackers are touched.
            if (activity == null || activity.isFinishing() || billingHelper == null)
            {
                return;
            }
            
            // On failure the purchase object may be absent, so onSkuChanged gets null rather than
            // a SKU.
            if (result.isFailure())
            {
                logError("Error purchasing: " + result);
                setProcessing(false);
                onSkuChanged(null);
                return;
            }
            
            // A payload mismatch reports the purchased SKU through onSkuChanged instead of
            // onPurchased.
            if (!SubscribeUtils.verifyPurchase(purchase))
            {
                logError("Error purchasing. Authenticity verification failed.");
                setProcessing(false);
                onSkuChanged(purchase.getSku());
                return;
            }
            
            Logger.debug("SubscribeController", "Purchase successful.");
            // Attaches the purchase to its SKU's entry in place, then runs setSubscriptions again
            // so the stored active subscription and the listener see it. With no map loaded, only
            // the notifications below happen.
            if (subscriptions != null)
            {
                for (String key : subscriptions.keySet())
                {
                    if (key.equals(purchase.getSku()))
                    {
                        subscriptions.get(key).setPurchase(purchase);
                        break;
                    }
                }
                setSubscriptions(subscriptions);
            }
            setProcessing(false);
            // The purchased flag comes from the token check in isValidToken, not just from the
            // result's success.
            onPurchased(purchase.getSku(), SubscribeUtils.isValidToken(purchase.getToken()));
            // Both analytics trackers receive the same event name, with the SKU and order id as
            // values.
            TalkingDataTracker.onEventWithValue(CameraApp.getApplication(), "SubscribeSuccessInfo",
                    purchase.getSku(),purchase.getOrderId());
            AppsFlyerTracker.trackEventWithValue(CameraApp.getApplication(), "SubscribeSuccessInfo",
                    purchase.getSku(),purchase.getOrderId());

        }
    };
    
}
