/*
 * Immutable holder of one sticker's icon name and sticker name, together with the package name and
 * Resources to look them up in; all four values are set once in the constructor and only read
 * afterwards.
 */
package com.miritix.camera.android.edit.body.sticker.model;

import android.content.res.Resources;

/**
 * One body sticker of a pack: its icon and sticker picture names in the pack's resources.
 */
public class StickerItem {
    private final String iconName;
    private final String stickerName;
    private final String packageName;
    private final Resources resources;

    public StickerItem(String iconName, String stickerName, String packageName, Resources resources) {
        this.iconName = iconName;
        this.stickerName = stickerName;
        this.packageName = packageName;
        this.resources = resources;
    }

    public String getIconName() {
        return iconName;
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Resources getResources() {
        return resources;
    }
}
