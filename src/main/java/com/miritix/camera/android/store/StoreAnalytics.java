package com.miritix.camera.android.store;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Announces changes to the installed resources inside the app (ResourceInistallBaseActivity
 * listens): a download finished, a resource was deleted, the list of a type changed.
 */
public class StoreAnalytics {
    public static final String ACTION_INSTALLED = "com.miritix.camera.action.RESOURCE_INSTALLED";
    public static final String ACTION_DELETED = "com.miritix.camera.action.RESOURCE_DELETED";
    public static final String ACTION_CHANGED = "com.miritix.camera.action.RESOURCE_CHANGED";
    public static final String EXTRA_PACKAGE = "package_name";
    public static final String EXTRA_TYPE = "resource_type";

    public static void reportDownload(Context context, String packageName) {
        send(context, new Intent(ACTION_INSTALLED).putExtra(EXTRA_PACKAGE, packageName));
    }

    public static void notifyResourceDeleted(Context context, String packageName) {
        send(context, new Intent(ACTION_DELETED).putExtra(EXTRA_PACKAGE, packageName));
    }

    /** typeId: a ResourceType id. */
    public static void notifyResourceChanged(Context context, int typeId) {
        send(context, new Intent(ACTION_CHANGED).putExtra(EXTRA_TYPE, typeId));
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
