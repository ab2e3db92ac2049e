package internal.monetization.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.TimeZone;

/**
 * Per function counts kept in the preferences of its module ("sp_" + module name): the shows of
 * today and the last show time, and the forced openings with their last time.
 */
public class ActionReporter {
    public static String getReportKey(String module) {
        return "sp_" + module;
    }

    private static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    private static long today() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / (24 * 3600 * 1000L);
    }

    /**
     * Counts one show of the function today and notes its time.
     */
    public static void recordShow(Context context, String module, String function) {
        long now = System.currentTimeMillis();
        String key = getReportKey(module);
        int count = getShowCount(context, key, function);
        prefs(context, key).edit().putInt(function + "_count", count + 1).putLong(function + "_day", today())
                .putLong(function + "_last", now).apply();
        prefs(context, "mon_reporter").edit().putLong("last_show", now).apply();
    }

    /**
     * The shows of the function today.
     */
    public static int getShowCount(Context context, String key, String function) {
        SharedPreferences sp = prefs(context, key);
        return sp.getLong(function + "_day", -1) == today() ? sp.getInt(function + "_count", 0) : 0;
    }

    public static long getLastShowTime(Context context, String key, String function) {
        return prefs(context, key).getLong(function + "_last", 0);
    }

    /**
     * The time of the last show of any function.
     */
    public static long getLastAnyShowTime(Context context) {
        return prefs(context, "mon_reporter").getLong("last_show", 0);
    }

    /**
     * The moment (elapsed realtime) the module first ran since the device started.
     */
    public static long getBaseTime(Context context) {
        SharedPreferences sp = prefs(context, "mon_reporter");
        long now = SystemClock.elapsedRealtime();
        long base = sp.getLong("base_time", -1);
        if (base < 0 || base > now) {
            sp.edit().putLong("base_time", now).apply();
            base = now;
        }
        return base;
    }

    public static int getOpenCount(Context context, String module, String function) {
        return prefs(context, getReportKey(module)).getInt(function + "_open_count", 0);
    }

    public static void saveOpenCount(Context context, String module, String function, int count) {
        prefs(context, getReportKey(module)).edit().putInt(function + "_open_count", count).apply();
    }

    public static long getLastOpenTime(Context context, String module, String function) {
        return prefs(context, getReportKey(module)).getLong(function + "_open_last", 0);
    }

    public static void saveLastOpenTime(Context context, String module, String function, long time) {
        prefs(context, getReportKey(module)).edit().putLong(function + "_open_last", time).apply();
    }
}
