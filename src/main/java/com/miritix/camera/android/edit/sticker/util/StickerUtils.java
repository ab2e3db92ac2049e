/*
 * Reads the sticker editor's pixel sizes once, when the class is first used, and answers lock,
 * selection and id questions for a sticker given as Object. The helpers handle two types,
 * StoreItem and MaterialInfo; null or any other type gives false or null.
 */
package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.util.DensityUtil;

public class StickerUtils {

    /**
     * In pixels, read in the static block below, which needs CameraApp.getApplication() to return
     * the application by the time this class is first used.
     */
    public static final int operationButtonSize;
    public static final int operationCircleSize;
    public static final int scaleSmallestSize;
    public static final int touchAddSize;
    public static final int defaultStickerSize;

    static {
        operationButtonSize = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_sticker_operation_button_size);
        operationCircleSize = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_sticker_operation_circle_size);
        scaleSmallestSize = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
        touchAddSize = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.touch_add_size);
        // Computed from a fixed 100 dp rather than from a dimension resource like the sizes above.
        defaultStickerSize = DensityUtil.dpToPx(CameraApp.getApplication(), 100.0F);
    }

    /**
     * For a StoreItem only the VIP flag counts as locked; its paid flag is not checked here.
     */
    public static boolean isLocked(Object sticker) {
        if (null == sticker) {
            return false;
        }

        if (sticker instanceof StoreItem) {
            return ((StoreItem) sticker).isVip();
        }

        if (sticker instanceof MaterialInfo) {
            return ((MaterialInfo) sticker).isLocked();
        }

        return false;
    }

    public static boolean isSelectable(Object sticker) {
        if(null == sticker) {
            return false;
        }

        if (sticker instanceof StoreItem) {
            StoreItem item = (StoreItem) sticker;
            // A store item counts as selectable only once it is downloaded and has a local path.
            return item.isDownloaded() && item.getLocalPath() != null;
        } else if (sticker instanceof MaterialInfo) {
            // A MaterialInfo needs only its downloaded flag, unlike a StoreItem, which also needs
            // a local path.
            return (((MaterialInfo) sticker).isDownloaded());
        }

        return false;
    }

    /**
     * Both types use their package name as the id.
     */
    public static String getStickerId(Object sticker) {
        if (null == sticker) {
            return null;
        }

        if (sticker instanceof StoreItem) {
            return ((StoreItem) sticker).getPackageName();
        }

        if (sticker instanceof MaterialInfo) {
            return ((MaterialInfo) sticker).getPackageName();
        }

        return null;
    }

}
