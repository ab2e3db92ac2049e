package mobi.melvono;

import com.google.gson.annotations.SerializedName;

public class HlgConfig {

    /**
     * Only the value 1 switches the feature on; any other number reads as off.
     */
    @SerializedName("open")
    private int openFlag = 0;

    /**
     * Milliseconds: 2 * 3600 * 1000 = 7,200,000, two hours. The product is computed in int and
     * then widened to long. It fits, but a span past about 24.8 days would overflow before
     * widening.
     */
    @SerializedName("first_enforce_open")
    private long firstEnforceOpen = 2 * 3600 * 1000;

    /**
     * 48 * 3600 * 1000 = 172,800,000 ms, 48 hours, which stays within int range during the
     * multiplication.
     */
    @SerializedName("force_open_interval")
    private long forceOpenInterval = 48 * 3600 * 1000;

    /** 每次显示的间隔时间 */
    @SerializedName("show_interval")
    private long showInterval = 30 * 60 * 1000;

    /** 每日展示次数上限 */
    @SerializedName("daily_limit")
    private int dailyLimit = 7;

    /** 展示概率 */
    @SerializedName("show_rate")
    private int showRate = 85;

    /** Admob 封面按钮显示时间（单位ms） */
    @SerializedName("hlg_admob_cover_button_display_time")
    private long hlgAdmobCoverButtonDisplayTime = 3000;

    /** Admob 封面按钮显示概率 */
    @SerializedName("hlg_admob_cover_button_display_rate")
    private int hlgAdmobCoverButtonDisplayRate = 0;

    /** Facebook 封面按钮显示时间（单位ms） */
    @SerializedName("hlg_facebook_cover_button_display_time")
    private long hlgFacebookCoverButtonDisplayTime = 3000;

    /** Facebook 封面按钮显示概率 */
    @SerializedName("hlg_facebook_cover_button_display_rate")
    private int hlgFacebookCoverButtonDisplayRate = 0;

    /** MoPub 封面按钮显示时间（单位ms） */
    @SerializedName("hlg_mopub_cover_button_display_time")
    private long hlgMopubCoverButtonDisplayTime = 3000;

    /** MoPub 封面按钮显示概率 */
    @SerializedName("hlg_mopub_cover_button_display_rate")
    private int hlgMopubCoverButtonDisplayRate = 0;

    /**
     * Kept as a raw int; the accessor returns it unchanged rather than as a boolean.
     */
    @SerializedName("interstitial_switch_native")
    private int interstitialSwitchNative = 0;

    /** 第一个请求的广告位id */
    @SerializedName("hlg_mixed_first_slot_id")
    private String hlgMixedFirstSlotId = "10005";

    /**
     * Kept as a raw int, like interstitial_switch_native.
     */
    @SerializedName("random_interstitial_reward")
    private int randomInterstitialReward = 0;

    /** 预加载大图数量，默认0 */
    @SerializedName("interstitial_preloadad_num")
    private int interstitialPreloadadNum = 0;

    /**
     * Raw int, 0 unless the JSON sets it.
     */
    @SerializedName("add_activity")
    private int addActivity = 0;

    /**
     * Static readers that accept a null config. Each null fallback repeats the matching field
     * initializer, so a changed default has to be changed in both places.
     */
    public static class HlgConfigAccessor {

        /**
         * Gives false both for a null config and for any value other than 1.
         */
        public static boolean isOpenFlag(HlgConfig config) {
            return config != null && config.openFlag == 1;
        }

        public static long getFirstEnforceOpen(HlgConfig config) {
            if (config == null) return 2 * 3600 * 1000;
            return config.firstEnforceOpen;
        }

        public static long getForceOpenInterval(HlgConfig config) {
            if (config == null) return 48 * 3600 * 1000;
            return config.forceOpenInterval;
        }

        public static long getShowInterval(HlgConfig config) {
            if (config == null) return 30 * 60 * 1000;
            return config.showInterval;
        }

        public static int getDailyLimit(HlgConfig config) {
            if (config == null) return 7;
            return config.dailyLimit;
        }

        public static int getShowRate(HlgConfig config) {
            if (config == null) return 85;
            return config.showRate;
        }

        public static long getHlgAdmobCoverButtonDisplayTime(HlgConfig config) {
            if (config == null) return 3000;
            return config.hlgAdmobCoverButtonDisplayTime;
        }

        public static int getHlgAdmobCoverButtonDisplayRate(HlgConfig config) {
            if (config == null) return 0;
            return config.hlgAdmobCoverButtonDisplayRate;
        }

        public static long getHlgFacebookCoverButtonDisplayTime(HlgConfig config) {
            if (config == null) return 3000;
            return config.hlgFacebookCoverButtonDisplayTime;
        }

        public static int getHlgFacebookCoverButtonDisplayRate(HlgConfig config) {
            if (config == null) return 0;
            return config.hlgFacebookCoverButtonDisplayRate;
        }

        public static long getHlgMopubCoverButtonDisplayTime(HlgConfig config) {
            if (config == null) return 3000;
            return config.hlgMopubCoverButtonDisplayTime;
        }

        public static int getHlgMopubCoverButtonDisplayRate(HlgConfig config) {
            if (config == null) return 0;
            return config.hlgMopubCoverButtonDisplayRate;
        }

        public static int getInterstitialSwitchNative(HlgConfig config) {
            if (config == null) return 0;
            return config.interstitialSwitchNative;
        }

        public static String getHlgMixedFirstSlotId(HlgConfig config) {
            if (config == null) return "10005";
            return config.hlgMixedFirstSlotId;
        }

        public static int getRandomInterstitialReward(HlgConfig config) {
            if (config == null) return 0;
            return config.randomInterstitialReward;
        }

        public static int getInterstitialPreloadadNum(HlgConfig config) {
            if (config == null) return 0;
            return config.interstitialPreloadadNum;
        }

        public static int getAddActivity(HlgConfig config) {
            if (config == null) return 0;
            return config.addActivity;
        }
    }
}
