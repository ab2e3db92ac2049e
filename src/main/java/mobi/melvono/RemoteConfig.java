package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Remote settings filled by Gson; keys missing from the JSON keep these initializers. The fields
 * are public and can be read directly, but RemoteConfigAccessor also covers a null config.
 */
public class RemoteConfig {

    /**
     * Only 1 counts as open in isOpen.
     */
    @SerializedName("open") public int open = 0;
    @SerializedName("daily_limit") public int dailyLimit = 500;
    /**
     * Held as int, unlike the long intervals below, and the accessor also returns int.
     */
    @SerializedName("show_interval") public int showInterval = 1000;

    @SerializedName("first_enforce_open") public long firstEnforceOpen = 2 * 3600 * 1000;
    @SerializedName("force_open_interval") public long forceOpenInterval = 48 * 3600 * 1000;
    /**
     * Defaults to on, and isDiversionOpen also gives true for a null config.
     */
    @SerializedName("diversion_open") public int diversionOpen = 1;

    @SerializedName("diversion_animation_show_rate") public int diversionAnimationShowRate = 50;
    @SerializedName("diversion_animation_daily_limit") public int diversionAnimationDailyLimit = 20;
    @SerializedName("diversion_animation_show_interval") public long diversionAnimationShowInterval = 10*60*1000;

    @SerializedName("app_icon_shown_open") public int appIconShownOpen = 1;
    @SerializedName("app_title_shown_open") public int appTitleShownOpen = 1;
    /**
     * Has no default, so it stays null unless the JSON provides it. getAppTitle also returns null
     * for a null config.
     */
    @SerializedName("app_title") public String appTitle;

    @SerializedName("ad_open") public int adOpen = 0;
    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    @SerializedName("ad_show_interval") public long adShowInterval = 10 * 60 * 1000; // 10分钟
    @SerializedName("rely_on_ad_cache") public int relyOnAdCache = 1;
    @SerializedName("preload_ad_on_poll_interval") public long preloadAdOnPollInterval = 10 * 60 * 1000; // 默认10分钟
    @SerializedName("full_charging_screen_on_interval") public long fullChargingScreenOnInterval = 15 * 60 * 1000; // 默认15分钟
    @SerializedName("full_charging_screen_on_duration") public long fullChargingScreenOnDuration = 60 * 1000; // 默认60秒

    /**
     * These have no initializers, so all four rates are 0 when absent, matching the null-config
     * fallback.
     */
    @SerializedName("scroll_default_ad_rate") public int scrollDefaultAdRate;
    @SerializedName("scroll_fb_ad_rate") public int scrollFbAdRate;
    @SerializedName("scroll_adm_ad_rate") public int scrollAdmAdRate;
    @SerializedName("scroll_mop_ad_rate") public int scrollMopAdRate;

    @SerializedName("is_secure_show") public int isSecureShow = 0;
    @SerializedName("target_app_display") public int targetAppDisplay = 1;
    @SerializedName("lock_type") public int lockType = 0;

    /**
     * Null-safe readers. Each fallback repeats the field initializer, so a changed default has to
     * be changed in both places.
     */
    public static class RemoteConfigAccessor {
        public static boolean isOpen(RemoteConfig config) {
            return config != null && config.open == 1;
        }

        public static int getDailyLimit(RemoteConfig config) {
            if (config == null) return 500;
            return config.dailyLimit;
        }

        public static int getShowInterval(RemoteConfig config) {
            if (config == null) return 1000;
            return config.showInterval;
        }

        public static long getFirstEnforceOpen(RemoteConfig config) {
            if (config == null) return 2 * 3600 * 1000;
            return config.firstEnforceOpen;
        }

        public static long getForceOpenInterval(RemoteConfig config) {
            if (config == null) return 48 * 3600 * 1000;
            return config.forceOpenInterval;
        }

        /**
         * Flags that default to on compare against 1, so 0 or any other value turns them off. A
         * null config counts as on.
         */
        public static boolean isDiversionOpen(RemoteConfig config) {
            if (config == null) return true;
            return config.diversionOpen == 1;
        }

        public static int getDiversionAnimationShowRate(RemoteConfig config) {
            if (config == null) return 50;
            return config.diversionAnimationShowRate;
        }

        public static int getDiversionAnimationDailyLimit(RemoteConfig config) {
            if (config == null) return 20;
            return config.diversionAnimationDailyLimit;
        }

        public static long getDiversionAnimationShowInterval(RemoteConfig config) {
            if (config == null) return 10 * 60 * 1000;
            return config.diversionAnimationShowInterval;
        }

        public static boolean isAppIconShownOpen(RemoteConfig config) {
            if (config == null) return true;
            return config.appIconShownOpen == 1;
        }

        public static boolean isAppTitleShownOpen(RemoteConfig config) {
            if (config == null) return true;
            return config.appTitleShownOpen == 1;
        }

        public static String getAppTitle(RemoteConfig config) {
            if (config == null) return null;
            return config.appTitle;
        }

        /**
         * Off both for a null config and for any value other than 1.
         */
        public static boolean isAdOpen(RemoteConfig config) {
            if (config == null) return false;
            return config.adOpen == 1;
        }

        public static long getAdShowInterval(RemoteConfig config) {
            if (config == null) return 10 * 60 * 1000;
            return config.adShowInterval;
        }

        public static long getPreloadAdOnPollInterval(RemoteConfig config) {
            if (config == null) return 10 * 60 * 1000;
            return config.preloadAdOnPollInterval;
        }

        public static long getFullChargingScreenOnInterval(RemoteConfig config) {
            if (config == null) return 15 * 60 * 1000;
            return config.fullChargingScreenOnInterval;
        }

        public static long getFullChargingScreenOnDuration(RemoteConfig config) {
            if (config == null) return 60 * 1000;
            return config.fullChargingScreenOnDuration;
        }

        public static int getScrollDefaultAdRate(RemoteConfig config) {
            if (config == null) return 0;
            return config.scrollDefaultAdRate;
        }

        public static int getScrollFbAdRate(RemoteConfig config) {
            if (config == null) return 0;
            return config.scrollFbAdRate;
        }

        public static int getScrollAdmAdRate(RemoteConfig config) {
            if (config == null) return 0;
            return config.scrollAdmAdRate;
        }

        public static int getScrollMopAdRate(RemoteConfig config) {
            if (config == null) return 0;
            return config.scrollMopAdRate;
        }

        /**
         * True only for a non-null config whose value is 1.
         */
        public static boolean isSecureShow(RemoteConfig config) {
            return config != null && config.isSecureShow == 1;
        }

        public static boolean isTargetAppDisplay(RemoteConfig config) {
            if (config == null) return true;
            return config.targetAppDisplay == 1;
        }
        public static int getLockType(RemoteConfig config) {
            if (config == null) return 0;
            return config.lockType;
        }
    }
}
