package mobi.melvono;

import android.app.Activity;
import internal.monetization.config.ConfigLogger;

public class DrinkingFeature {

    /**
     * Decided entirely by the "fn_drinking" flag through ConfigLogger.
     */
    public static boolean isDrinkingEnabled() {
        return ConfigLogger.isFunctionOpen("fn_drinking");
    }

    /**
     * Public and mutable, and null until something assigns it. Callers of getDrinkingActivity must
     * handle null.
     */
    public static Class<? extends Activity> drinkingActivity;

    public static Class<? extends Activity> getDrinkingActivity() {
        return drinkingActivity;
    }


}
