package com.miritix.camera.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.miritix.camera.android.application.CameraApp;

/**
 * What the device and its ROM allow.
 */
public class DeviceUtil {

    /** ROMs that keep apps from starting screens or running in the background unless the user allows it. */
    public static boolean isRomRestricted() {
        String maker = Build.MANUFACTURER.toLowerCase();
        return maker.contains("xiaomi") || maker.contains("huawei") || maker.contains("oppo") || maker.contains("vivo");
    }

    /** The user has restricted this app's background work (Android 9+). */
    public static boolean isBackgroundRestricted() {
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        ActivityManager am = (ActivityManager) CameraApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        return am.isBackgroundRestricted();
    }

    /** Scoped storage (Android 10+): shared files are changed through the media store. */
    public static boolean isRestrictedStorageDevice() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** Devices whose GL surface must be hidden as well as shown when the preview pauses. */
    public static boolean alwaysToggleSurface() {
        return isRomRestricted();
    }
}
