package mobi.melvono;

import android.app.Activity;
import internal.monetization.config.ConfigLogger;

public class ExitFeature {

    /**
     * Decided entirely by the "fn_exit" flag through ConfigLogger.
     */
    public static boolean isExitEnabled() {
        return ConfigLogger.isFunctionOpen("fn_exit");
    }

    /**
     * Public and mutable, and null until something assigns it. Callers of getExitActivity must
     * handle null.
     */
    public static Class<? extends Activity> exitActivity;

    public static Class<? extends Activity> getExitActivity() {
        return exitActivity;
    }

}
