/*
 * Initialises the analytics SDK at most once per process and writes reported events to the debug
 * log under one tag.
 */
package com.miritix.camera.android.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.miritix.camera.android.application.CameraApp;
import com.umeng.commonsdk.UMConfigure;

/**
 * Sets up the analytics SDKs once and keeps the local log of every event reported.
 */
public class AnalyticsInit {
    private static final String TAG = "Analytics";
    private static boolean initialized;

    public static synchronized void init() {
        // The flag is set only once an application exists, so a call made before CameraApp's
        // onCreate returns and can succeed later.
        if (initialized || CameraApp.getApplication() == null) {
            return;
        }
        initialized = true;
        UMConfigure.init(CameraApp.getApplication(), UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /**
     * Parts are joined with " | ", e.g. logEvent("save", 3) logs "save | 3".
     */
    public static void logEvent(Object... parts) {
        Log.d(TAG, TextUtils.join(" | ", parts));
    }

    /**
     * Same as logEvent with an "extra" prefix, e.g. "extra | save | 3".
     */
    public static void logEventExtra(Object... parts) {
        Log.d(TAG, "extra | " + TextUtils.join(" | ", parts));
    }
}
