package internal.monetization.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import mobi.melvono.ContextHolder;

/**
 * The on/off switch of each function ("fn_drinking", "fn_monitor", ...), kept in preferences. A
 * function is off until it is switched on (by the app or by a forced opening).
 */
@LocalLogTag("ConfigLogger")
public class ConfigLogger {
    public static void init(Context context, String module, String function) {
        LocalLog.d("module %s function %s open %b", module, function, isFunctionOpen(function));
    }

    public static boolean isFunctionOpen(String function) {
        return prefs().getBoolean(function, false);
    }

    public static void setFunctionOpen(String function, boolean open) {
        prefs().edit().putBoolean(function, open).apply();
    }

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("mon_function_switch", Context.MODE_PRIVATE);
    }
}
