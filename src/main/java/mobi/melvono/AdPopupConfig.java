package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Popup ad settings filled by Gson; keys missing from the JSON keep these initializers.
 */
public class AdPopupConfig {

    @SerializedName("open")
    public int openFlag = 0;

    @SerializedName("show_model")
    public int showModel = 0;

    @SerializedName("target_app_display")
    public int targetAppDisplay = 1;

    /** 是否预加载广告, 1:开启拉取广告，0:不拉取广告；默认1**/
    @SerializedName("preload_ad_on_poll")
    public int preloadAdOnPoll = 1;

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    @SerializedName("preload_ad_on_poll_interval")
    public long preloadAdOnPollInterval = 10 * 60 * 1000; // 10分钟

    @SerializedName("end_of_result")
    public long endOfResult = 3 * 1000;

    /** 展示广告之间的播放间隔 **/
    @SerializedName("show_interval")
    public long showInterval = 60 * 60 * 1000;

    /** 两个栏位广告间广告播放间隔 **/
    @SerializedName("show_interval_pop")
    public long showIntervalPop = 20 * 60 * 1000;

    /** 每日展示次数上限 **/
    @SerializedName("daily_limit")
    public int dailyLimit = 8;

    @SerializedName("rely_on_ad_cache")
    public int relyOnAdCache = 1;

    @SerializedName("first_enforce_open")
    public long firstEnforceOpen = 2 * 3600 * 1000;
    @SerializedName("force_open_interval")
    public long forceOpenInterval = 48 * 3600 * 1000;

    @SerializedName("count_down_time")
    public long countDownTime = 3 * 1000;

    /**
     * Declared int, unlike the other durations. 20 * 60 * 1000 = 1,200,000 fits, and any value
     * must stay within int range.
     */
    @SerializedName("bright_time")
    public int brightTime = 20 * 60 * 1000;



    /**
     * Null-safe readers; most fallbacks repeat the field initializers.
     */
    public static class AdPopupConfigAccessor {

        public static boolean isOpenFlag(AdPopupConfig config) {
            return config != null && config.openFlag == 1;
        }

        public static int getShowModel(AdPopupConfig config) {
            if (config == null) return 0;
            return config.showModel;
        }

        /**
         * A null config counts as on; otherwise only 1 is on.
         */
        public static boolean isTargetAppDisplay(AdPopupConfig config) {
            if (config == null) return true;
            return config.targetAppDisplay == 1;
        }

        /**
         * A null config reads as false here. A parsed config without the key keeps the default 1
         * and reads as true.
         */
        public static boolean isPreloadAdOnPoll(AdPopupConfig config) {
            return config != null && config.preloadAdOnPoll == 1;
        }

        public static long getPreloadAdOnPollInterval(AdPopupConfig config) {
            if (config == null) return 10 * 60 * 1000;
            return config.preloadAdOnPollInterval;
        }

        public static long getEndOfResult(AdPopupConfig config) {
            if (config == null) return 3 * 1000;
            return config.endOfResult;
        }

        public static long getShowInterval(AdPopupConfig config) {
            if (config == null) return 60 * 60 * 1000;
            return config.showInterval;
        }

        public static long getShowIntervalPop(AdPopupConfig config) {
            if (config == null) return 20 * 60 * 1000;
            return config.showIntervalPop;
        }

        public static int getDailyLimit(AdPopupConfig config) {
            if (config == null) return 8;
            return config.dailyLimit;
        }

        /**
         * Same rule as isTargetAppDisplay: a null config means true.
         */
        public static boolean isRelyOnAdCache(AdPopupConfig config) {
            if (config == null) return true;
            return config.relyOnAdCache == 1;
        }

        public static long getFirstEnforceOpen(AdPopupConfig config) {
            if (config == null) return 2 * 3600 * 1000;
            return config.firstEnforceOpen;
        }

        public static long getForceOpenInterval(AdPopupConfig config) {
            if (config == null) return 48 * 3600 * 1000;
            return config.forceOpenInterval;
        }

        public static long getCountDownTime(AdPopupConfig config) {
            if (config == null) return 3 * 1000;
            return config.countDownTime;
        }

        public static int getBrightTime(AdPopupConfig config) {
            if (config == null) return 20 * 60 * 1000;
            return config.brightTime;
        }

    }
}
