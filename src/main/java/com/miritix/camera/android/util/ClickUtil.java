package com.miritix.camera.android.util;

/**
 * Tells a repeated tap on the same view within a short time.
 */
public class ClickUtil {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId;

    /** True when the view with this id was tapped less than 500 ms ago (the tap is to be ignored). */
    public static synchronized boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < MIN_INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
