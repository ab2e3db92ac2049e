package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Settings for the app monitor screen, filled by Gson. Missing keys keep these initializers, and
 * MonitorConfigAccessor covers a null config.
 */
public class MonitorConfig {

    @SerializedName("open")
    public int openFlag = 0;

    /**
     * Kept as a raw int and returned unchanged, not reduced to a boolean; defaults to 1.
     */
    @SerializedName("open_app")
    public int openAppFlag = 1;

    /** 每次显示的间隔时间 */
    @SerializedName("show_interval")
    public long showInterval = 7200;

    /** 每日展示次数上限 */
    @SerializedName("daily_limit")
    public int dailyLimit = 70;

    /** 展示概率 */
    @SerializedName("show_rate")
    public int showRate = 85;

    /** 应用监听界面样式 **/
    @SerializedName("show_style")
    public int showStyle = 0;

    /** 颜色阙值 **/
    @SerializedName("color_threshold")
    public int colorThreshold = 50;

    @SerializedName("first_enforce_open")
    public long firstEnforceOpen = 2 * 3600 * 1000;
    /**
     * Declared int, so the value must fit in int. 48 * 3600 * 1000 = 172,800,000 does; the ceiling
     * is about 24.8 days in ms. The accessor widens it to long.
     */
    @SerializedName("force_open_interval")
    public int forceOpenInterval = 48 * 3600 * 1000;

    /**
     * Private, so only the accessor reads it; 3000 ms by default.
     */
    @SerializedName("monitor_cover_button_display_time")
    private long monitorCoverButtonDisplayTime = 3000;

    /** 预加载广告数量，默认0 **/
    @SerializedName("interstitial_preloadad_num")
    private int interstitialPreloadadNum = 0;


    /**
     * Null fallbacks repeat the field initializers; keep both in step when a default changes.
     */
    public static class MonitorConfigAccessor {

        public static boolean isOpenFlag(MonitorConfig config) {
            return config != null && config.openFlag == 1;
        }

        public static int getOpenAppFlag(MonitorConfig config) {
            if (config == null) return 1;
            return config.openAppFlag;
        }


        /**
         * Returns the raw stored number with no unit conversion.
         */
        public static long getShowInterval(MonitorConfig config) {
            if (config == null) return 7200;
            return config.showInterval;
        }

        public static int getDailyLimit(MonitorConfig config) {
            if (config == null) return 70;
            return config.dailyLimit;
        }

        public static int getShowRate(MonitorConfig config) {
            if (config == null) return 85;
            return config.showRate;
        }

        public static int getShowStyle(MonitorConfig config) {
            if (config == null) return 0;
            return config.showStyle;
        }

        public static int getColorThreshold(MonitorConfig config) {
            if (config == null) return 50;
            return config.colorThreshold;
        }

        public static long getFirstEnforceOpen(MonitorConfig config) {
            if (config == null) return 2 * 3600 * 1000;
            return config.firstEnforceOpen;
        }

        public static long getForceOpenInterval(MonitorConfig config) {
            if (config == null) return 48 * 3600 * 1000;
            return config.forceOpenInterval;
        }

        public static long getMonitorCoverButtonDisplayTime(MonitorConfig config) {
            if (config == null) return 3000;
            return config.monitorCoverButtonDisplayTime;
        }

        public static int getInterstitialPreloadadNum(MonitorConfig config) {
            if (config == null) return 0;
            return config.interstitialPreloadadNum;
        }


    }
}
