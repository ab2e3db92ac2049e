package com.miritix.camera.android.edit.plugin.info;

import android.graphics.Bitmap;

import com.miritix.camera.android.edit.base.ResourceType;

/**
 * The picture of a cut-out placed on a cut-out template (the subject cut from a photo).
 */
public class CutoutStickerData extends StickerData {

    public CutoutStickerData(String name, String packageName, Bitmap bitmap, ResourceType type) {
        super(name, packageName, bitmap, type);
    }
}
