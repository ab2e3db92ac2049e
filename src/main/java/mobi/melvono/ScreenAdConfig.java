package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Remote config for the screen ad, filled by Gson from these JSON keys. Gson runs the implicit
 * no-arg constructor, so a key missing from the JSON keeps the initializer value shown here.
 */
public class ScreenAdConfig {
    // 1.是否广告开关
    @SerializedName("open")
    public int open = 0;
    // 2.展现间隔
    @SerializedName("show_interval")
    public long showInterval = 7200;
    // 3.每日展现上限
    @SerializedName("daily_limit")
    public int dailyLimit = 2;
    // 4.强广告源
    @SerializedName("rely_on_ad_cache")
    public int relyOnAdCache = 0;
    // 5.是否界面轮询预加载广告
    @SerializedName("pre_ad_on_poll")
    public int preAdOnPoll = 1;
    //    6.  轮询预加广告时间间隔
    @SerializedName("pre_ad_on_poll_interval")
    public long preAdOnPollInterval = 600000;
    // 7.延时展示广告时间
    @SerializedName("screen_on_delay_show")
    public long screenOnDelayShow = 3600;
    // 8.护眼时间段
    @SerializedName("eyecare_time")
    public String eyecareTime = "21:00-7:00";
    // 9.首次弹出广告次数
    @SerializedName("first_show_ad_count")
    public int firstShowAdCount = 3;
    @SerializedName("guide_show_count")
    public int guideShowCount = 3;

    /**
     * Static readers that accept a null config. Each null case returns the same value as the
     * matching field initializer, so "no config" and "config without the key" behave alike.
     */
    public static class ScreenAdConfigAccessor {
        /**
         * 1.获取是否 打开 开关
         *
         * @param config ScreenAdConfig
         */
        public static boolean isOpen(ScreenAdConfig config) {
            // Only the exact value 1 turns the switch on. A null config, 0 or any other number
            // reads as off.
            return config != null && config.open == 1;
        }

        /**
         * 2.获取展现间隔
         *
         * @param config ScreenAdConfig
         */
        public static long getShowInterval(ScreenAdConfig config) {
            return config == null ? 7200 : config.showInterval;
        }

        /**
         * 3.每日展现上限
         *
         * @param config config
         */
        public static int getDailyLimit(ScreenAdConfig config) {
            return config == null ? 2 : config.dailyLimit;
        }

        /**
         * 4.是否使用强广告
         *
         * @param config config
         */
        public static boolean isRelyOnAdCache(ScreenAdConfig config) {
            return config != null && config.relyOnAdCache == 1;
        }


        /**
         * 5.是否界面轮询预加载广告
         *
         * @param config config
         */
        public static boolean isPreAdOnPoll(ScreenAdConfig config) {
            // Unlike isOpen, this reads as on when the config is null. Only a non-1 value in a
            // present config turns polling preload off.
            return config == null || config.preAdOnPoll == 1;
        }

        /**
         * 6.轮询预加广告时间间隔
         *
         * @param config config
         */
        public static long getPreAdOnPollInterval(ScreenAdConfig config) {
            return config == null ? 600000 : config.preAdOnPollInterval;
        }

        /**
         * 7.延时展示广告时间
         * @param config ScreenAdConfig
         */
        public static long getScreenOnDelayShow(ScreenAdConfig config) {
            return config == null ? 3600 : config.screenOnDelayShow;
        }

        /**
         * Returns {startHour, startMinute, endHour, endMinute}. With the default "21:00-7:00" that
         * is {21, 0, 7, 0}. The end is not swapped or normalised, so a span past midnight keeps an
         * end hour below the start hour.
         */
        public static int[] getEyecareTimeRange(ScreenAdConfig config) {
            int[] timer = new int[]{21, 0, 7, 0};
            if (config == null)
                return timer;
            // Anything other than exactly one "-" falls back to the default. Java's split drops
            // trailing empty parts, so "21:00-" gives one part and also returns the default.
            if (config.eyecareTime.split("-").length != 2)
                return timer;
            String[] s = config.eyecareTime.split("-");
            // Both halves must be "h:m". A half such as "21" fails this test and the whole range
            // falls back to the default.
            if (s[0].split(":").length == 2 && s[1].split(":").length == 2) {
                try {
                    // timer is only replaced after all four parses succeed. A bad number such as
                    // "2x:00-7:00" leaves the full default in place, never a half-parsed mix.
                    // Values are not range-checked, so "25:70-7:00" comes back as {25, 70, 7, 0}.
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
         * 9.首次弹出广告次数
         */
        public static int getFirstShowAdCount(ScreenAdConfig config) {
            return config == null ? 3 : config.firstShowAdCount;
        }

        /**
         * 10.引导展示次数
         */
        public static int getGuideShowCount(ScreenAdConfig config) {
            return config == null ? 3 : config.guideShowCount;
        }
    }
}
