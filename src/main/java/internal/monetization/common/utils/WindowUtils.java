/*
 * Builds full-screen translucent overlay layout params and hands them to AppUtils.addView, which
 * turns any window-manager failure into false and a log line carrying the tag.
 */
package internal.monetization.common.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.paz.log.LocalLog;
import android.view.View;
import android.view.WindowManager;

public class WindowUtils {
    /**
     * Adds a full-screen overlay window; false when the system refuses it (no overlay permission).
     */
    public static boolean addView(Context context, View view, String tag) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8.0 (API 26) apps may not use TYPE_PHONE for overlays, so
        // TYPE_APPLICATION_OVERLAY is chosen there and TYPE_PHONE only below.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return AppUtils.addView(wm, view, params, tag);
    }
}
