package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped config for the clean pop-up. Missing keys keep the initializer values. Fields with
 * no initializer, such as the two click rates and immersion, read 0 when absent.
 */
public class CleanPopConfig {
    @SerializedName("open")
    public int open = 0;
    @SerializedName("pop_clean_open")
    public int popCleanOpen = 1;
    @SerializedName("auto_skip")
    public int autoSkip = 0;
    @SerializedName("pop_style")
    public int popStyle = 1;
    @SerializedName("result_style")
    public int resultStyle = 1;
    @SerializedName("show_model_activity_0_window_1")
    public int showModelWindow = 1;
    /**
     * Stored as long but tested against 1 in isPreloadAdOnPoll. Only exactly 1 enables it, and the
     * default 0 leaves it off.
     */
    @SerializedName("preload_ad_on_poll")
    public long preloadAdOnPoll = 0;
    @SerializedName("preload_ad_on_poll_interval")
    public long preloadAdOnPollInterval = 600000;
    @SerializedName("show_interval")
    public long showInterval = 1800000;
    @SerializedName("app_icon_show")
    public int appIconShow = 1;
    @SerializedName("daily_limit")
    public int dailyLimit = 10;
    /**
     * Default 1, and the accessor also reads null as on. Only an explicit non-1 value disables it.
     */
    @SerializedName("rely_on_ad_cache")
    public int relyOnAdCache = 1;
    @SerializedName("display_time")
    public long displayTime = 6000;
    @SerializedName("first_enforce_open")
    public long firstEnforceOpen = 7200000;
    @SerializedName("force_open_interval")
    public long forceOpenInterval = 172800000;
    @SerializedName("word_string")
    public String wordString = "内存已满，请清理";
    @SerializedName("count_down_time")
    public long countDownTime = 3000;
    @SerializedName("show_rate")
    public int showRate = 85;
    @SerializedName("btn_close_delay_display_time")
    public long btnCloseDelayDisplayTime = 3000;
    /**
     * No initializer, so a missing key gives 0 both here and through the null-config accessor.
     */
    @SerializedName("fb_click_close_btn_url_ad_rate")
    public int fbClickCloseBtnUrlAdRate;
    @SerializedName("adm_click_close_btn_url_ad_rate")
    public int admClickCloseBtnUrlAdRate;
    @SerializedName("immersion")
    public int immersion;
    @SerializedName("target_app_display")
    public int targetAppDisplay = 1;
    @SerializedName("button_lightning")
    public int buttonLightning = 0;
    @SerializedName("diversion_auto_goto")
    public int diversionAutoGoto = 0;

    public static class CleanPopConfigAccessor {
        /**
         * The master switch reads as off for a null config or any value other than 1.
         * isPopCleanOpen, isAppIconShow and isRelyOnAdCache read as on for a null config.
         */
        public static boolean isOpen(CleanPopConfig config) {
            return config != null && config.open == 1;
        }

        public static boolean isPopCleanOpen(CleanPopConfig config) {
            return config == null || config.popCleanOpen == 1;
        }

        public static int getAutoSkip(CleanPopConfig config) {
            return config == null ? 0 : config.autoSkip;
        }

        public static int getPopStyle(CleanPopConfig config) {
            return config == null ? 1 : config.popStyle;
        }

        public static int getResultStyle(CleanPopConfig config) {
            return config == null ? 1 : config.resultStyle;
        }

        public static int getShowModelWindow(CleanPopConfig config) {
            return config == null ? 1 : config.showModelWindow;
        }

        public static boolean isPreloadAdOnPoll(CleanPopConfig config) {
            return config != null && config.preloadAdOnPoll == 1;
        }

        public static long getPreloadAdOnPollInterval(CleanPopConfig config) {
            return config == null ? 600000 : config.preloadAdOnPollInterval;
        }

        public static long getShowInterval(CleanPopConfig config) {
            return config == null ? 1800000 : config.showInterval;
        }

        public static boolean isAppIconShow(CleanPopConfig config) {
            return config == null || config.appIconShow == 1;
        }

        public static int getDailyLimit(CleanPopConfig config) {
            return config == null ? 10 : config.dailyLimit;
        }

        public static boolean isRelyOnAdCache(CleanPopConfig config) {
            return config == null || config.relyOnAdCache == 1;
        }

        public static long getDisplayTime(CleanPopConfig config) {
            return config == null ? 6000 : config.displayTime;
        }

        public static long getFirstEnforceOpen(CleanPopConfig config) {
            return config == null ? 7200000 : config.firstEnforceOpen;
        }

        public static long getForceOpenInterval(CleanPopConfig config) {
            return config == null ? 172800000 : config.forceOpenInterval;
        }

        public static String getWordString(CleanPopConfig config) {
            // A present config whose JSON sets word_string to null passes that null through. Only
            // a null config gets the built-in text.
            return config == null ? "内存已满，请清理" : config.wordString;
        }

        public static long getCountDownTime(CleanPopConfig config) {
            return config == null ? 3000 : config.countDownTime;
        }

        public static int getShowRate(CleanPopConfig config) {
            return config == null ? 85 : config.showRate;
        }

        public static long getBtnCloseDelayDisplayTime(CleanPopConfig config) {
            return config == null ? 3000 : config.btnCloseDelayDisplayTime;
        }

        public static int getFbClickCloseBtnUrlAdRate(CleanPopConfig config) {
            return config == null ? 0 : config.fbClickCloseBtnUrlAdRate;
        }

        public static int getAdmClickCloseBtnUrlAdRate(CleanPopConfig config) {
            return config == null ? 0 : config.admClickCloseBtnUrlAdRate;
        }

        public static int getImmersion(CleanPopConfig config) {
            return config == null ? 0 : config.immersion;
        }

        public static int getTargetAppDisplay(CleanPopConfig config) {
            return config == null ? 1 : config.targetAppDisplay;
        }

        public static boolean isDiversionAutoGoto(CleanPopConfig config) {
            // Only 1 enables it. A null config and the default 0 both read as off.
            return config != null && (config.diversionAutoGoto == 1);
        }
    }
}
