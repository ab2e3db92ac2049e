/*
 * Turns local resource broadcasts into per-type callbacks for the activities that extend it.
 * onCreate registers the receiver for the installed, deleted and changed actions and adds this
 * activity as a VipManager listener; onDestroy undoes both before the base class runs. Every
 * callback here is empty, so a subclass overrides only the ones it needs.
 */
package com.miritix.camera.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreAnalytics;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.vip.core.SubscribeListener;
import com.miritix.camera.android.vip.manager.VipManager;

/**
 * Base of the screens that show resources: while alive they hear of resources installed, deleted
 * or changed (StoreAnalytics) and of a new subscription (VipManager), through the callbacks below.
 */
public class ResourceInistallBaseActivity extends BaseActivity implements SubscribeListener {

    private final BroadcastReceiver resourceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A change carries only a type id, and -1 is passed when the extra is missing. The
            // early return is needed because there is no package name to resolve.
            if (StoreAnalytics.ACTION_CHANGED.equals(action)) {
                onUpdateResource(intent.getIntExtra(StoreAnalytics.EXTRA_TYPE, -1));
                return;
            }
            String packageName = intent.getStringExtra(StoreAnalytics.EXTRA_PACKAGE);
            // Of the three registered actions, only installed and deleted reach this point, so
            // anything that is not installed is handled as a delete.
            boolean installed = StoreAnalytics.ACTION_INSTALLED.equals(action);
            ResourceType type = ResourceTypeResolver.resolve(packageName);
            // Filters, AR stickers and the four sticker kinds each go to their own callback; any
            // other type is ignored.
            if (type == ResourceType.FILTER) {
                if (installed) onFilterInstalled(packageName); else onFilterDelete(packageName);
            } else if (type == ResourceType.AR_STICKER) {
                if (installed) onArStickerInstalled(packageName); else onArStickerDelete(packageName);
            } else if (type == ResourceType.NORMAL_STICKER || type == ResourceType.CHEST_STICKER
                    || type == ResourceType.MALE_ABS_STICKER || type == ResourceType.FEMALE_ABS_STICKER) {
                if (installed) onStickerInstalled(packageName); else onStickerDelete(packageName);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(StoreAnalytics.ACTION_INSTALLED);
        filter.addAction(StoreAnalytics.ACTION_DELETED);
        filter.addAction(StoreAnalytics.ACTION_CHANGED);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(resourceReceiver, filter);
        VipManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same LocalBroadcastManager used in onCreate, so no broadcast
        // reaches a destroyed activity, and removes the VipManager listener added there.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(resourceReceiver);
        VipManager.removeListener(this);
        super.onDestroy();
    }

    public void onFilterInstalled(String packageName) {
    }

    public void onFilterDelete(String packageName) {
    }

    public void onStickerInstalled(String packageName) {
    }

    public void onStickerDelete(String packageName) {
    }

    public void onArStickerInstalled(String packageName) {
    }

    public void onArStickerDelete(String packageName) {
    }

    /** type: the ResourceType id whose list changed. */
    public void onUpdateResource(int type) {
    }

    @Override
    public void subSuccess() {
    }
}
