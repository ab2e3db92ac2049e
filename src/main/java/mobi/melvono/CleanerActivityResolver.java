package mobi.melvono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import internal.monetization.config.ConfigLogger;

/**
 * Finds the app's activity for a pop-up's action (e.g. "mobi.melvono.START_ACTIVITY_ACTION_CLEAN"):
 * an activity of this app declaring the action, else the launcher activity.
 */
public class CleanerActivityResolver {
    public static boolean isCleanerEnabled() {
        return ConfigLogger.isFunctionOpen("fn_cleaner");
    }

    public static Class<? extends Activity> getCleanerActivity() {
        return resolve("mobi.melvono.START_ACTIVITY_ACTION_CLEAN");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> resolve(String action) {
        Context context = ContextHolder.getContext();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && !list.isEmpty()) {
            try {
                return (Class<? extends Activity>) Class.forName(list.get(0).activityInfo.name);
            } catch (ClassNotFoundException e) {
                // falls back to the launcher below
            }
        }
        return LauncherActivityHolder.getActivityClass();
    }
}
