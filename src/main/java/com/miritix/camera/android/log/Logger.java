/*
 * Wraps android.util.Log so that every call passes through a single static switch. While enabled
 * is false, nothing is logged.
 */
package com.miritix.camera.android.log;

import android.util.Log;

/**
 * The app's log: android.util.Log behind one switch.
 */
public class Logger {
    /**
     * The flag is read on each call, so changing it takes effect at once.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (enabled) Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (enabled) Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) Log.e(tag, msg, t);
    }
}
