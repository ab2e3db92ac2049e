package com.miritix.camera.android.recommend;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.PrefsUtil;

/**
 * Where the recommendation copy rotation stands: the next copy of each type, and the copy last used
 * (its index over all copies: filters first, then stickers, then AR stickers; -1 before the first).
 */
public class RecommendConfig {
    private static final String KEY_FILTER_INDEX = "recommend_filter_index";
    private static final String KEY_STICKER_INDEX = "recommend_sticker_index";
    private static final String KEY_AR_STICKER_INDEX = "recommend_ar_sticker_index";
    private static final String KEY_COPY_INDEX = "recommend_copy_index";

    public static int getFilterIndex() {
        return PrefsUtil.getInt(CameraApp.getApplication(), KEY_FILTER_INDEX, 0);
    }

    public static void setFilterIndex(int index) {
        PrefsUtil.putInt(KEY_FILTER_INDEX, index);
    }

    public static int getStickerIndex() {
        return PrefsUtil.getInt(CameraApp.getApplication(), KEY_STICKER_INDEX, 0);
    }

    public static void setStickerIndex(int index) {
        PrefsUtil.putInt(KEY_STICKER_INDEX, index);
    }

    public static int getArStickerIndex() {
        return PrefsUtil.getInt(CameraApp.getApplication(), KEY_AR_STICKER_INDEX, 0);
    }

    public static void setArStickerIndex(int index) {
        PrefsUtil.putInt(KEY_AR_STICKER_INDEX, index);
    }

    public static int getCopyIndex() {
        return PrefsUtil.getInt(CameraApp.getApplication(), KEY_COPY_INDEX, -1);
    }

    public static void setCopyIndex(int index) {
        PrefsUtil.putInt(KEY_COPY_INDEX, index);
    }
}
