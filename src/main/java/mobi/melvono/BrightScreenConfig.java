package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped config for the bright-screen feature. Missing keys keep the initializer values
 * because the implicit no-arg constructor runs.
 */
public class BrightScreenConfig {
    @SerializedName("open")
    public int open = 0;  //是否开启
    @SerializedName("bright_time")
    public long brightTime = 120000;    //亮屏持续时间
    @SerializedName("show_model_activity_0_window_1")
    public int showModelWindow = 0;  //展现类型，0 activity，1 window
    /**
     * Stored as long but compared with 1. The accessor still reads a null config as off, even
     * though the field default is 1.
     */
    @SerializedName("preload_ad_on_poll")
    public long preloadAdOnPoll = 1; //广告轮询加载
    @SerializedName("preload_ad_on_poll_interval")
    public long preloadAdOnPollInterval = 3600000;    //广告轮询加载间隔
    /**
     * Parsed by getPreloadAdTimeRange as "h:m-h:m" into four ints. A value that does not parse
     * yields the default 6:00-22:00.
     */
    @SerializedName("preload_ad_time")
    public String preloadAdTime = "6:00-22:00";    // 预加载广告时间段
    @SerializedName("show_interval")
    public long showInterval = 3600000; //显示间隔时间
    @SerializedName("daily_limit")
    public int dailyLimit = 8;  //单日显示次数
    @SerializedName("rely_on_ad_cache")
    public int relyOnAdCache = 1; //强制广告开关
    @SerializedName("first_enforce_open")
    public long firstEnforceOpen = 7200000;   //安装多久亮屏广告
    @SerializedName("force_open_interval")
    public long forceOpenInterval = 172800000;
    @SerializedName("count_down_time")
    public long countDownTime = 3000;
    /**
     * 0 only displays when the countdown ends, 1 opens the result page. The accessor returns 1 for
     * a null config.
     */
    @SerializedName("end_of_count_down_action_display_0_link_to_result_page_1")
    public int endOfCountDownActionLinkToResultPage = 1; //倒计时结束后的动作，0仅展示,1打开结果页
    @SerializedName("end_of_pop_count_down_action_display_0_link_to_result_page_1")
    public int endOfPopCountDownActionLinkToResultPage = 1; //弹窗倒计时结束后的动作，0仅展示,1打开结果页
    @SerializedName("drink_button")
    public int drinkButton = 0; //是否显示喝水按钮
    @SerializedName("pop_model_activity_0_window_1")
    public int popModelWindow = 0; //亮屏弹窗的展现类型，0 activity，1 window
    @SerializedName("pop_count_down_time")
    public long popCountDownTime = 3000;
    @SerializedName("target_app_display")
    public int targetAppDisplay = 1;

    /**
     * Static readers for a possibly null BrightScreenConfig. The null-case return values match the
     * field initializers.
     */
    public static class BrightScreenConfigAccessor {
        /**
         * 1.亮屏开关
         *
         * @param config config
         * @return boolean
         */

        public static boolean isOpen(BrightScreenConfig config) {
            // Only the value 1 turns the feature on. A null config reads as off.
            return config != null && config.open == 1;
        }

        /**
         * 2.亮屏时间
         *
         * @param config config
         * @return long
         */
        public static long getBrightTime(BrightScreenConfig config) {
            return config == null ? 120000 : config.brightTime;
        }

        /**
         * 3.亮屏展现类型
         */
        public static int getShowModelWindow(BrightScreenConfig config) {
            return config == null ? 0 : config.showModelWindow;
        }

        /**
         * 3.亮屏弹窗展现类型
         */
        public static int getPopModelWindow(BrightScreenConfig config) {
            return config == null ? 0 : config.popModelWindow;
        }

        public static boolean isPreloadAdOnPoll(BrightScreenConfig config) {
            return config != null && config.preloadAdOnPoll == 1;
        }

        public static long getPreloadAdOnPollInterval(BrightScreenConfig config) {
            return config == null ? 3600000 : config.preloadAdOnPollInterval;
        }

        /**
         * Returns {startHour, startMinute, endHour, endMinute}, with default {6, 0, 22, 0}. The
         * array is replaced only after all four numbers parse, so one bad part keeps the whole
         * default. Hours and minutes are not range-checked.
         */
        public static int[] getPreloadAdTimeRange(BrightScreenConfig config) {
            int[] timer = new int[]{6, 0, 22, 0};
            if (config == null)
                return timer;
            // More or fewer than two parts after splitting on "-" falls back to the default.
            // Trailing empty parts are dropped by split, so "6:00-" counts as one part.
            if (config.preloadAdTime.split("-").length != 2)
                return timer;
            String[] s = config.preloadAdTime.split("-");
            if (s[0].split(":").length == 2 && s[1].split(":").length == 2) {
                try {
                    timer = new int[]{
                            Integer.parseInt(s[0].split(":")[0]),
                            Integer.parseInt(s[0].split(":")[1]),
                            Integer.parseInt(s[1].split(":")[0]),
                            Integer.parseInt(s[1].split(":")[1])
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return timer;
            }
            return timer;
        }


        /**
         * 5.展现间隔时间
         */
        public static long getShowInterval(BrightScreenConfig config) {
            return config == null ? 3600000 : config.showInterval;
        }

        /**
         * 6.倒计时结束动作
         */
        public static int getEndOfCountDownActionLinkToResultPage(BrightScreenConfig config) {
            return config == null ? 1 : config.endOfCountDownActionLinkToResultPage;
        }

        /**
         * 6.弹窗倒计时结束动作
         */
        public static int getEndOfPopCountDownActionLinkToResultPage(BrightScreenConfig config) {
            return config == null ? 1 : config.endOfPopCountDownActionLinkToResultPage;
        }

        /**
         * 7.每日展现上限
         */
        public static int getDailyLimit(BrightScreenConfig config) {
            return config == null ? 8 : config.dailyLimit;
        }

        /**
         * 8.是否开启强制广告
         */
        public static boolean isRelyOnAdCache(BrightScreenConfig config) {
            // A null config reads as on. Only an explicit non-1 value disables it.
            return config == null || config.relyOnAdCache == 1;
        }

        /**
         * 9.首次强制开启时间
         */
        public static long getFirstEnforceOpen(BrightScreenConfig config) {
            return config == null ? 7200000 : config.firstEnforceOpen;
        }

        /**
         * 10.强制开启间隔时间
         */
        public static long getForceOpenInterval(BrightScreenConfig config) {
            return config == null ? 172800000 : config.forceOpenInterval;
        }


        /**
         * 11.亮屏倒计时
         */
        public static long getCountDownTime(BrightScreenConfig config) {
            return config == null ? 3000 : config.countDownTime;
        }

        /**
         * 12.喝水按钮
         */
        public static int getDrinkButton(BrightScreenConfig config) {
            return config == null ? 0 : config.drinkButton;
        }

        /**
         * 13.弹窗倒计时
         */
        public static long getPopCountDownTime(BrightScreenConfig config) {
            return config == null ? 3000 : config.popCountDownTime;
        }

        /**
         * 14.目标app跳转开关
         */
        public static boolean isTargetAppDisplay(BrightScreenConfig config) {
            // A null config reads as on. Any value other than 1 reads as off.
            return config == null || config.targetAppDisplay == 1;
        }
    }
}
