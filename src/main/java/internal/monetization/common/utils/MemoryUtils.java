/*
 * Reads memory figures in bytes through ActivityManager.MemoryInfo: available memory from a given
 * context, total memory from the context ContextHolder holds.
 */
package internal.monetization.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static long getTotalMemory() {
        Context context = AppUtils.getAppContext();
        // If the holder returns null, getSystemService throws NullPointerException here.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
