package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped config. Missing keys keep the initializer values because the implicit no-arg
 * constructor runs.
 */
public class ResultAdConfig {
    @SerializedName("open")
    public int open = 0;
    @SerializedName("show_time")
    public long showTime = 2000;
    @SerializedName("show_result_time")
    public long showResultTime = 3000;
    @SerializedName("close_button_time")
    public long closeButtonTime = 2000;
    @SerializedName("show_time_interval")
    public long showTimeInterval = 20000;
    @SerializedName("show_limit_daily")
    public int showLimitDaily = 10;
    @SerializedName("preload_ad_on_poll")
    public int preloadAdOnPoll = 0;
    @SerializedName("preload_ad_on_poll_interval")
    public long preloadAdOnPollInterval = 1800000;
    @SerializedName("based_on_ad_cache")
    public int basedOnAdCache = 1;

    public static class ResultAdConfigAccessor {

        public static boolean isOpen(ResultAdConfig config) {
            return config != null && config.open == 1;
        }

        public static long getShowTime(ResultAdConfig config) {
            return config == null ? 2000 : config.showTime;
        }

        public static long getShowTimeInterval(ResultAdConfig config) {
            return config == null ? 20000 : config.showTimeInterval;
        }

        public static int getShowLimitDaily(ResultAdConfig config) {
            return config == null ? 10 : config.showLimitDaily;
        }

        /**
         * Reads as off for a null config. isBasedOnAdCache below reads as on for a null config.
         */
        public static boolean isPreloadAdOnPoll(ResultAdConfig config) {
            return config != null && config.preloadAdOnPoll == 1;
        }

        public static long getPreloadAdOnPollInterval(ResultAdConfig config) {
            return config == null ? 1800000 : config.preloadAdOnPollInterval;
        }

        public static boolean isBasedOnAdCache(ResultAdConfig config) {
            // True for a null config. Only a present config with a value other than 1 turns this
            // off.
            return config == null || config.basedOnAdCache == 1;
        }

    }
}
