package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped config of the auto-show page. Missing keys keep the initializer values.
 */
public class AutoShowConfig {
    @SerializedName("open")
    public int open = 0;
    @SerializedName("show_interval")
    public long showInterval = 30 * 60 * 1000;
    @SerializedName("daily_limit")
    public int dailyLimit = 5;
    /** 0: a tap on the page closes it, 1: a swipe closes it */
    @SerializedName("cancel_strategy")
    public int cancelStrategy = 0;
    @SerializedName("countdown_duration")
    public long countdownDuration = 5000;
    /** 0: an ad page ("10002"), otherwise a result page ("10003") */
    @SerializedName("result_type")
    public int resultType = 0;

    /**
     * Null-safe reads: a null config gives the defaults of a new config, and it is never open.
     */
    public static class AutoShowConfigUtils {
        private static final AutoShowConfig DEFAULT = new AutoShowConfig();

        private static AutoShowConfig or(AutoShowConfig config) {
            return config == null ? DEFAULT : config;
        }

        public static boolean isOpen(AutoShowConfig config) {
            return config != null && config.open == 1;
        }

        public static long getShowInterval(AutoShowConfig config) {
            return or(config).showInterval;
        }

        public static int getDailyLimit(AutoShowConfig config) {
            return or(config).dailyLimit;
        }

        public static int getCancelStrategy(AutoShowConfig config) {
            return or(config).cancelStrategy;
        }

        public static long getCountdownDuration(AutoShowConfig config) {
            return or(config).countdownDuration;
        }

        public static int getResultType(AutoShowConfig config) {
            return or(config).resultType;
        }
    }
}
