package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped pop-up ad config. Missing keys keep the initializer values because the implicit
 * no-arg constructor runs.
 */
public class PopupAdConfig {
    @SerializedName("open")
    public int open = 0;  //是否开启广告
    @SerializedName("show_interval")
    public long showInterval = 1200000;    //展现间隔时间
    @SerializedName("daily_limit")
    public int dailyLimit = 15;    //每天展现次数的上限
    @SerializedName("rely_on_ad_cache")
    public int relyOnAdCache = 1;    //强广告源
    @SerializedName("pre_ad_on_poll")
    public int preAdOnPoll = 1;    //界面轮询加载广告
    @SerializedName("pre_ad_on_poll_interval")
    public long preAdOnPollInterval = 600000;    //广告轮询加载时间间隔
    /**
     * 0 triggers on both, 1 on back only, 2 on home only. The accessor returns 1 for a null
     * config.
     */
    @SerializedName("trigger_all_0_back_1_home_2")
    public int triggerMode = 1;    //触发方式，0全部，1 back，2 home
    /**
     * 0 shows as an activity, 1 as a window. The same encoding applies to showModelWindow.
     */
    @SerializedName("pop_model_activity_0_window_1")
    public int popModelWindow = 0;   //弹框展现类型
    @SerializedName("show_model_activity_0_window_1")
    public int showModelWindow = 0;   //全屏展现类型
    @SerializedName("count_down_time")
    public long countDownTime = 3000;  //倒计时
    @SerializedName("end_of_count_down_action_display_0_link_to_result_page_1")
    public int endOfCountDownAction = 1; //0 界面不动；1跳转结果页
    @SerializedName("first_enforce_open")
    public long firstEnforceOpen = 7200000;  //首次安装强制开屏间隔
    @SerializedName("force_open_interval")
    public long forceOpenInterval = 172800000;   //强制开屏间隔时间
    /**
     * Only 1 enables the close-button countdown. btnCloseDelayTime is used only when it is
     * enabled, by what the field comment says.
     */
    @SerializedName("btn_close_delay_display_time_enable")
    public int btnCloseDelayDisplayTimeEnable = 0;    //弹窗关闭按钮是否倒计时，1->可以，0->不可以
    @SerializedName("btn_close_delay_time")
    public long btnCloseDelayTime = 3000;   //倒计时多久才可以关闭按钮
    @SerializedName("fb_btn_close_delay_display_time") //弹框fb广告关闭按钮延迟显示时间
    public long fbBtnCloseDelayDisplayTime = 3000;
    @SerializedName("adm_btn_close_delay_display_time") //弹框admob广告关闭按钮延迟显示时间
    public long admBtnCloseDelayDisplayTime = 3000;
    @SerializedName("mop_btn_close_delay_display_time") //弹框商业广告关闭按钮延迟显示时间
    public long mopBtnCloseDelayDisplayTime = 3000;
    @SerializedName("click_close_btn_url_ad_rate")   //点击关闭按钮以url形式展现弹框广告，打开弹出广告率
    public int clickCloseBtnUrlAdRate = 0;
    @SerializedName("fb_click_close_btn_url_ad_rate")   //fb点击关闭按钮以url形式展现弹框广告，打开弹出广告率
    public int fbClickCloseBtnUrlAdRate = 0;
    @SerializedName("adm_click_close_btn_url_ad_rate")   //adm点击关闭按钮以url形式展现弹框广告，打开弹出广告率
    public int admClickCloseBtnUrlAdRate = 0;
    @SerializedName("mop_click_close_btn_url_ad_rate")   //mop点击关闭按钮以url形式展现弹框广告，打开弹出广告率
    public int mopClickCloseBtnUrlAdRate = 0;
    @SerializedName("target_app_display")
    public int targetAppDisplay = 1;   //是否自主跳转目标app
    @SerializedName("style_setting") //全能新样式弹框选中设置
    public int styleSetting = 0;
    /**
     * This is an int while the other durations here are long. Values beyond int range cannot be
     * stored.
     */
    @SerializedName("count_down_style_time") //样式弹框倒计时结束后执行延迟时间
    public int countDownStyleTime = 3000;
    /**
     * Tested against 1 in isCountDownStyleClick, so the default 0 and a null config both read as
     * false.
     */
    @SerializedName("count_down_style_click") //样式弹框执行方式
    public int countDownStyleClick = 0;
    @SerializedName("pop_interval")
    public long popInterval = 300000;
    @SerializedName("pop_style")
    public int popStyle = 0;
    @SerializedName("word_string")
    public String wordString = "内存已满，请清理";
    @SerializedName("diversion_auto_goto")
    public int diversionAutoGoto = 0;

    /**
     * Static readers for a possibly null PopupAdConfig. The null-case return values match the
     * field initializers.
     */
    public static class PopupAdConfigAccessor {
        /**
         * 0.弹窗间隔时间
         */
        public static long getPopInterval(PopupAdConfig config) {
            return config == null ? 300000 : config.popInterval;
        }

        /**
         * 0.全能弹窗样式
         */
        public static int getPopStyle(PopupAdConfig config) {
            return config == null ? 0 : config.popStyle;
        }

        /**
         * 0.全能弹窗文案
         */
        public static String getWordString(PopupAdConfig config) {
            // A config whose JSON sets word_string to null returns null. Only a null config gets
            // the built-in text.
            return config == null ? "内存已满，请清理" : config.wordString;
        }

        /**
         * 7.自主跳转目标app
         */
        public static boolean isDiversionAutoGoto(PopupAdConfig config) {
            return config != null && (config.diversionAutoGoto == 1);
        }

        /**
         * @return 是否开启
         */
        public static boolean isOpen(PopupAdConfig config) {
            // Only the value 1 opens the pop-up. A null config or any other number reads as off.
            return config != null && config.open == 1;
        }

        /**
         * 获取展现间隔时间
         */
        public static long getShowInterval(PopupAdConfig config) {
            return config == null ? 1200000 : config.showInterval;
        }

        /**
         * 每日展现上限
         */
        public static int getDailyLimit(PopupAdConfig config) {
            return config == null ? 15 : config.dailyLimit;
        }

        /**
         * 强制广告下发
         */
        public static boolean isRelyOnAdCache(PopupAdConfig config) {
            // A null config reads as on, as does isPreAdOnPoll. Only a present config with a non-1
            // value turns either off.
            return config == null || config.relyOnAdCache == 1;
        }

        /**
         * 轮询加载广告
         */
        public static boolean isPreAdOnPoll(PopupAdConfig config) {
            return config == null || config.preAdOnPoll == 1;
        }

        /**
         * 广告轮询加载间隔
         */
        public static long getPreAdOnPollInterval(PopupAdConfig config) {
            return config == null ? 600000 : config.preAdOnPollInterval;
        }

        /**
         * 触发方式
         */
        public static int getTriggerMode(PopupAdConfig config) {
            return config == null ? 1 : config.triggerMode;
        }

        /**
         * 弹框展现类型
         */
        public static int getPopModelWindow(PopupAdConfig config) {
            return config == null ? 0 : config.popModelWindow;
        }

        /**
         * 全屏展现类型
         */
        public static int getShowModelWindow(PopupAdConfig config) {
            return config == null ? 0 : config.showModelWindow;
        }

        /**
         * 倒计时
         */
        public static long getCountDownTime(PopupAdConfig config) {
            return config == null ? 3000 : config.countDownTime;
        }

        /**
         * 倒计时结束动作
         */
        public static int getEndOfCountDownAction(PopupAdConfig config) {
            return config == null ? 1 : config.endOfCountDownAction;
        }

        /**
         * 首次安装强制开屏展现
         */
        public static long getFirstEnforceOpen(PopupAdConfig config) {
            return config == null ? 7200000 : config.firstEnforceOpen;
        }

        /**
         * 再次强制开屏间隔时间
         */
        public static long getForceOpenInterval(PopupAdConfig config) {
            return config == null ? 172800000 : config.forceOpenInterval;
        }

        /**
         * 关闭按钮是否倒计时
         */
        public static boolean isBtnCloseDelayDisplayTimeEnable(PopupAdConfig config) {
            // Reads as off for a null config or any value other than 1.
            return config != null && config.btnCloseDelayDisplayTimeEnable == 1;
        }

        /**
         * 关闭按钮倒计时时长
         */
        public static long getBtnCloseDelayTime(PopupAdConfig config) {
            return config == null ? 3000 : config.btnCloseDelayTime;
        }

        /**
         * fb广告关闭按钮倒计时
         */
        public static long getFbBtnCloseDelayDisplayTime(PopupAdConfig config) {
            return config == null ? 3000 : config.fbBtnCloseDelayDisplayTime;
        }

        /**
         * admob广告关闭按钮倒计时
         */
        public static long getAdmBtnCloseDelayDisplayTime(PopupAdConfig config) {
            return config == null ? 3000 : config.admBtnCloseDelayDisplayTime;
        }

        /**
         * 商业广告关闭按钮倒计时
         */
        public static long getMopBtnCloseDelayDisplayTime(PopupAdConfig config) {
            return config == null ? 3000 : config.mopBtnCloseDelayDisplayTime;
        }

        /**
         * 广告混合类型点击关闭按钮以url跳转概率
         */
        public static int getClickCloseBtnUrlAdRate(PopupAdConfig config) {
            // A missing key and a null config both give 0.
            return config == null ? 0 : config.clickCloseBtnUrlAdRate;
        }

        /**
         * fb广告点击关闭按钮以url跳转概率
         */
        public static int getFbClickCloseBtnUrlAdRate(PopupAdConfig config) {
            return config == null ? 0 : config.fbClickCloseBtnUrlAdRate;
        }

        /**
         * adm广告点击关闭按钮以url跳转概率
         */
        public static int getAdmClickCloseBtnUrlAdRate(PopupAdConfig config) {
            return config == null ? 0 : config.admClickCloseBtnUrlAdRate;
        }

        /**
         * mop广告点击关闭按钮以url跳转概率
         */
        public static int getMopClickCloseBtnUrlAdRate(PopupAdConfig config) {
            return config == null ? 0 : config.mopClickCloseBtnUrlAdRate;
        }

        /**
         * 1.目标app跳转开关
         */
        public static int getTargetAppDisplay(PopupAdConfig config) {
            // Returns the raw int. Callers compare it themselves, unlike BrightScreenConfig, whose
            // accessor returns a boolean.
            return config == null ? 1 : config.targetAppDisplay;
        }

        /**
         * 全能新样式弹框选中配置
         */
        public static int getStyleSetting(PopupAdConfig config) {
            return config == null ? 0 : config.styleSetting;
        }
        /**
         * 全能新样式弹框倒计时结束执行延迟时间
         */
        public static int getCountDownStyleTime(PopupAdConfig config) {
            return config == null ? 3000 : config.countDownStyleTime;
        }
        /**
         * Only the value 1 counts as true.
         */
        public static boolean isCountDownStyleClick(PopupAdConfig config) {
            return config != null && config.countDownStyleClick == 1;
        }
    }
}
