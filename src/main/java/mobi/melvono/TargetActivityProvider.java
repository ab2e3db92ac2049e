package mobi.melvono;

import android.app.Activity;

import internal.monetization.config.ConfigLogger;

/**
 * The neck reminder's switch and the activity its pop-up opens.
 */
public class TargetActivityProvider {
    public static boolean isNeckEnabled() {
        return ConfigLogger.isFunctionOpen("fn_neck");
    }

    public static Class<? extends Activity> getTargetActivityClass() {
        return CleanerActivityResolver.resolve("mobi.melvono.START_ACTIVITY_ACTION_NECK");
    }
}
