/*
 * Static getters and setters over the app's default SharedPreferences, each pair owning one string
 * key. Every write goes through apply(), so the in-memory value changes at once and a read right
 * after it already sees the new value, while the disk write happens later. Missing keys fall back
 * to the defaults written in each getter: most flags read false, but a few read true until someone
 * stores false. The maximum texture size is the one value that is computed here: it is queried
 * from OpenGL once and then kept.
 */
package com.miritix.camera.android.config2;

import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.preference.PreferenceManager;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;

import java.nio.IntBuffer;

/**
 * App 专属
 *
 */
public class AppPrefs {

    /**
     * Fetched again on each call instead of being held in a field; every accessor in this class
     * reads or writes through it.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    /**
     * max texture size, 单位像素
     */
    public static int getMaxTextureSize(){
        // Returns 0 until cacheMaxTextureSize has stored a value, so 0 means the size has not been
        // cached yet.
        return preferences().getInt("max_texture_size", 0);
    }

    /**
     * Reads GL_MAX_TEXTURE_SIZE from OpenGL ES 2.0 and stores it. The query only gives a real
     * value on a thread that has a current GL context.
     */
    public static void cacheMaxTextureSize() {
        int maxSize = getMaxTextureSize();
        // A value is already cached, so OpenGL is not queried again.
        if (maxSize != 0) return;
        try {
            IntBuffer buf = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buf);
            // Rewinds the buffer so that get() reads the slot that glGetIntegerv filled.
            buf.position(0);
            maxSize = buf.get();
            if (Logger.isEnabled()) Logger.debug("PreferenceConfig", "max texture size: " + maxSize);
        } catch (Throwable e) {
        }

        // Only sizes of 2048 or more are stored. For example, 4096 is kept, while 1024, or 0 left
        // over from a query that threw, is dropped, so the next call queries OpenGL again.
        if (maxSize >= 2048) {
            preferences().edit().putInt("max_texture_size", maxSize).apply();
        }
    }

    /**
     * 滤镜是否已成功初始化
     */
    public static void setFilterInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_filter_is_init_success", initialized).apply();
    }

    /**
     * 滤镜是否已成功初始化
     */
    public static boolean isFilterInitialized() {
        // Each init flag below reads false until its setter stores true.
        return preferences().getBoolean("pre_key_filter_is_init_success", false);
    }

    /**
     * 贴纸是否已成功初始化
     */
    public static boolean isStickerInitialized() {
        return preferences().getBoolean("pre_key_sticker_is_init_success", false);
    }

    /**
     * 贴纸是否已成功初始化
     */
    public static void setStickerInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_sticker_is_init_success", initialized).apply();
    }

    /**
     * 胸部贴图是否已成功初始化
     */
    public static boolean isChestStickerInitialized() {
        return preferences().getBoolean("pre_key_chest_sticker_is_init_success", false);
    }

    /**
     * 胸部贴图是否已成功初始化
     */
    public static void setChestStickerInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_chest_sticker_is_init_success", initialized).apply();
    }

    /**
     * 男腹肌贴图是否已成功初始化
     */
    public static boolean isMaleAbsStickerInitialized() {
        return preferences().getBoolean("pre_key_male_abs_sticker_is_init_success", false);
    }

    /**
     * 男腹肌贴图是否已成功初始化
     */
    public static void setMaleAbsStickerInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_male_abs_sticker_is_init_success", initialized).apply();
    }

    /**
     * 女腹肌贴图是否已成功初始化
     */
    public static boolean isFemaleAbsStickerInitialized() {
        return preferences().getBoolean("pre_key_female_abs_sticker_is_init_success", false);
    }

    /**
     * 女腹肌贴图是否已成功初始化
     */
    public static void setFemaleAbsStickerInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_female_abs_sticker_is_init_success", initialized).apply();
    }

    /**
     * AR贴纸是否已成功初始化
     */
    public static boolean isArStickerInitialized() {
        return preferences().getBoolean("pre_key_ar_sticker_is_init_success", false);
    }

    /**
     * AR贴纸是否已成功初始化
     */
    public static void setArStickerInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_ar_sticker_is_init_success", initialized).apply();
    }

    /**
     * 抠图是否已成功初始化
     */
    public static boolean isCutoutInitialized() {
        return preferences().getBoolean("pre_key_cutout_is_init_success", false);
    }

    /**
     * 抠图是否已成功初始化
     */
    public static void setCutoutInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_cutout_is_init_success", initialized).apply();
    }

    /**
     * 直播滤镜是否已成功初始化
     */
    public static boolean isLiveFilterInitialized() {
        return preferences().getBoolean("pre_key_live_filter_is_init_success", false);
    }

    /**
     * 直播滤镜是否已成功初始化
     */
    public static void setLiveFilterInitialized(boolean init) {
        preferences().edit().putBoolean("pre_key_live_filter_is_init_success", init).apply();
    }

    /**
     * 当前的直播壁纸包名
     */
    public static String getLiveWallpaperPackage() {
        // null means no package has been stored yet.
        return preferences().getString("pre_key_live_wallpaper_pkgname", null);
    }

    public static void setLiveWallpaperPackage(String packageName) {
        preferences().edit().putString("pre_key_live_wallpaper_pkgname", packageName).apply();
    }

    public static float getLiveWallpaperSpeed() {
        // The speed reads 50.0 until one is set, while the alpha below reads 0.5.
        return preferences().getFloat("pre_key_live_wallpaper_speed_value", 50.0f);
    }

    public static void setLiveWallpaperSpeed(float value) {
        preferences().edit().putFloat("pre_key_live_wallpaper_speed_value", value).apply();
    }

    public static float getLiveWallpaperAlpha() {
        return preferences().getFloat("pre_key_live_wallpaper_alpha_value", 0.5f);
    }

    public static void setLiveWallpaperAlpha(float value) {
        preferences().edit().putFloat("pre_key_live_wallpaper_alpha_value", value).apply();
    }

    /**
     * 是否已成功初始化文字模板
     */
    public static boolean isTextTempletInitialized() {
        return preferences().getBoolean("pre_key_text_templet_is_init_success", false);
    }

    /**
     * 是否已成功初始化文字模板
     */
    public static void setTextTempletInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_text_templet_is_init_success", initialized).apply();
    }

    /**
     * 是否已成功初始化文字字体库
     */
    public static boolean isTextTypefaceInitialized() {
        return preferences().getBoolean("pre_key_text_typeface_is_init_success", false);
    }

    /**
     * 是否已成功初始化文字字体库
     */
    public static void setTextTypefaceInitialized(boolean initialized) {
        preferences().edit().putBoolean("pre_key_text_typeface_is_init_success", initialized).apply();
    }

    public static boolean isEditWallpaperSpanned() {
        // Reads true until set, unlike the init flags.
        return preferences().getBoolean("pre_key_edit_wallpaper_is_spand", true);
    }

    public static void setEditWallpaperSpanned(boolean spanned) {
        preferences().edit().putBoolean("pre_key_edit_wallpaper_is_spand", spanned).apply();
    }


    /**
     * 引导标记
     */
    public static boolean isGuideUserMarked() {
        return preferences().getBoolean("pre_key_guide_user_mark", false);
    }

    public static void setGuideUserMarked(boolean marked) {
        preferences().edit().putBoolean("pre_key_guide_user_mark", marked).apply();
    }

    /**
     * 是否已标记 no-thanks
     */
    public static boolean isNoThanksMarked() {
        return preferences().getBoolean("pre_key_no_thanks_mark", false);
    }

    /**
     * Only ever stores true; no method in this class writes false to this key.
     */
    public static void markNoThanks() {
        preferences().edit().putBoolean("pre_key_no_thanks_mark", true).apply();
    }

    public static String getNoThanksTime() {
        // Time strings are stored and returned exactly as the caller gave them; their format is
        // set by the callers.
        return preferences().getString("pre_key_no_thanks_time", null);
    }

    public static void setNoThanksTime(String time) {
        preferences().edit().putString("pre_key_no_thanks_time", time).apply();
    }

    public static int getNoUseCount() {
        return preferences().getInt("pre_key_no_use_count", 0);
    }

    public static void setNoUseCount(int count) {
        preferences().edit().putInt("pre_key_no_use_count", count).apply();
    }

    public static String getFirstTime() {
        return preferences().getString("first_time", null);
    }

    public static void setFirstTime(String firstTime) {
        preferences().edit().putString("first_time", firstTime).apply();
    }

    public static String getFileVersion() {
        // Version strings read "0" when absent, so a caller comparing versions gets "0" rather
        // than null on first run.
        return preferences().getString("file_ver", "0");
    }

    public static void setFileVersion(String ver) {
        preferences().edit().putString("file_ver", ver).apply();
    }

    public static String getBasicFirstTime() {
        return preferences().getString("basic_first_time", null);
    }

    public static void setBasicFirstTime(String firstTime) {
        preferences().edit().putString("basic_first_time", firstTime).apply();
    }

    public static String getBasicFileVersion() {
        return preferences().getString("basic_file_ver", "0");
    }

    public static void setBasicFileVersion(String ver) {
        preferences().edit().putString("basic_file_ver", ver).apply();
    }

    public static void setBasicFileNewJson(String json) {
        preferences().edit().putString("basic_file_new_json", json).apply();
    }

    public static String getBasicFileNewJson() {
        // Reads an empty string when absent, not null like the other text getters here.
        return preferences().getString("basic_file_new_json", "");
    }

    public static void setHideAppIcon(boolean isHide) {
        preferences().edit().putBoolean("isHideAppIcon", isHide).apply();
    }

    public static boolean isHideAppIcon() {
        return preferences().getBoolean("isHideAppIcon", false);
    }

    public static String getCountryFileVersion() {
        return preferences().getString("country_file_ver", "0");
    }

    public static void setCountryFileVersion(String ver) {
        preferences().edit().putString("country_file_ver", ver).apply();
    }


    public static String getCountryList() {
        return preferences().getString("country_list", null);
    }

    public static void setCountryList(String countryList) {
        preferences().edit().putString("country_list", countryList).apply();
    }

    public static void setBrands(boolean isBrands) {
        preferences().edit().putBoolean("isBrands", isBrands).apply();
    }

    public static boolean isBrands() {
        return preferences().getBoolean("isBrands", false);
    }

    /**
     * 是否首次进入抠图
     */
    public static void setFirstEnterCutout(boolean isFirst) {
        preferences().edit().putBoolean("pre_key_first_enter_cutout", isFirst).apply();
    }

    /**
     * 是否首次进入抠图
     */
    public static boolean isFirstEnterCutout() {
        // True until setFirstEnterCutout(false) is stored.
        return preferences().getBoolean("pre_key_first_enter_cutout", true);
    }

    public static void setGlExtensions(boolean enable) {
        preferences().edit().putBoolean("pre_key_gl_extensions", enable).apply();
    }

    public static boolean isGlExtensionsEnabled() {
        // Reads true both when the key was never written and when true was stored;
        // hasGlExtensionsSetting tells those two cases apart.
        return preferences().getBoolean("pre_key_gl_extensions", true);
    }

    public static boolean hasGlExtensionsSetting() {
        return preferences().contains("pre_key_gl_extensions");
    }

}
