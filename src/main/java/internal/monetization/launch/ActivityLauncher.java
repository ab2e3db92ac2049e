package internal.monetization.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts an activity from any context for a pop-up and runs a callback in it once it is created.
 * The intent carries the action, "extra_origin" (the module), "extra_mode" (e.g.
 * "target_activity_without_result_page") and "extra_data" (the diversion's data).
 */
@LocalLogTag("ActivityLauncher")
public class ActivityLauncher {
    private static final Map<Class<?>, LaunchCallbacks.ActivityCallback> PENDING = new ConcurrentHashMap<>();

    /**
     * Registered on the application by MonetizationSdk.
     */
    public static final Application.ActivityLifecycleCallbacks WATCHER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LaunchCallbacks.ActivityCallback callback = PENDING.remove(activity.getClass());
            if (callback != null) {
                callback.run(activity);
            }
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    public static void launch(Context context, Class<? extends Activity> target, String action, String origin,
                              LaunchCallbacks.ActivityCallback callback) {
        launch(context, target, action, origin, null, null, callback);
    }

    public static void launch(Context context, Class<? extends Activity> target, String action, String origin,
                              String mode, LaunchCallbacks.ActivityCallback callback) {
        launch(context, target, action, origin, mode, null, callback);
    }

    /**
     * Without a target class the callback runs at once in the calling activity (if the context is
     * one). A failed start is logged and its callback dropped.
     */
    public static void launch(Context context, Class<? extends Activity> target, String action, String origin,
                              String mode, String data, LaunchCallbacks.ActivityCallback callback) {
        if (target == null) {
            if (callback != null && context instanceof Activity) {
                callback.run((Activity) context);
            }
            return;
        }
        Intent intent = new Intent(context, target);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.putExtra("extra_origin", origin);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (callback != null) {
            PENDING.put(target, callback);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PENDING.remove(target);
            LocalLog.w("launch " + target.getName() + " failed", e);
        }
    }
}
