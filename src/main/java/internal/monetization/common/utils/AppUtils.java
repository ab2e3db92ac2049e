/*
 * Static helpers for app and device state: a foreground count fed by activity lifecycle callbacks,
 * call and keyguard state, the app's icon and label, navigation bar metrics, a flag store and a
 * guarded window add. The count only moves once FOREGROUND_COUNTER is registered with the
 * Application, so isTopActivity reads false until then. Missing services or resources fall back to
 * neutral answers: idle call, unlocked keyguard, no bar, zero height.
 */
package internal.monetization.common.utils;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

import mobi.melvono.ContextHolder;

public class AppUtils {
    /**
     * Number of the app's activities between onStart and onStop, kept by the callbacks that
     * MonetizationSdk registers.
     */
    private static int startedActivities;

    /**
     * Only onActivityStarted and onActivityStopped act, each adding or removing one, so two
     * started activities give 2 and the count is back at 0 once both stop.
     */
    public static final Application.ActivityLifecycleCallbacks FOREGROUND_COUNTER = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { startedActivities++; }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { startedActivities--; }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    public static Context getAppContext() {
        return ContextHolder.getContext();
    }

    public static int getCallState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the call reads as idle.
        return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
    }

    public static boolean isSystemLockShown(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * True while one of the app's own activities is on screen.
     */
    public static boolean isTopActivity(Context context) {
        // The context is not consulted; only the started-activity count decides.
        return startedActivities > 0;
    }

    /**
     * A config body that starts with '{' is plain JSON; anything else is an encrypted payload.
     */
    public static boolean isPlainText(byte[] raw) {
        // Leading whitespace is skipped and the first other byte decides, so '  {' gives true and
        // 'x' gives false; an empty or all-whitespace body falls through to true.
        for (byte b : raw) {
            if (!Character.isWhitespace(b)) {
                return b == '{';
            }
        }
        return true;
    }

    public static int getIconRes(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static int getLabelRes(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getIconFileName(Context context) {
        // Only builds the path in the private files directory; nothing is created.
        return new File(context.getFilesDir(), "mon_app_icon.png").getAbsolutePath();
    }

    /**
     * The icon saved under the file name, or the app's own icon when there is no such file.
     */
    public static Drawable loadIconDrawable(Context context, String fileName) {
        // A null name, a missing file or a file Drawable cannot decode all fall back to the icon
        // in the application info.
        if (fileName != null && new File(fileName).exists()) {
            Drawable drawable = Drawable.createFromPath(fileName);
            if (drawable != null) {
                return drawable;
            }
        }
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's boolean resource by name; an id of 0 means it is absent, read as
        // no bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setFlag(Context context, String key) {
        // Flags are only ever set to true, and apply writes asynchronously.
        context.getSharedPreferences("mon_flags", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }

    /**
     * Adds the view as a window; false (logged) when the window manager refuses it.
     */
    public static boolean addView(WindowManager windowManager, View view, ViewGroup.LayoutParams params, String tag) {
        try {
            // Any exception from the window manager is caught and logged with the tag, so callers
            // get false instead of a crash.
            windowManager.addView(view, params);
            return true;
        } catch (Exception e) {
            LocalLog.w("addView " + tag + " failed", e);
            return false;
        }
    }
}
