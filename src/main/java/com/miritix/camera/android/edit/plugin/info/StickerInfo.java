package com.miritix.camera.android.edit.plugin.info;

import android.content.res.Resources;

/**
 * An installed sticker pack: its icon and sticker picture names (parallel arrays) in the pack's
 * resources.
 */
public class StickerInfo extends PluginInfo {
    private final String[] iconNames;
    private final String[] stickerNames;

    public StickerInfo(String name, String packageName, Resources resources, String[] iconNames, String[] stickerNames) {
        super(name, packageName, resources);
        this.iconNames = iconNames;
        this.stickerNames = stickerNames;
    }

    public String[] getIconNames() {
        return iconNames;
    }

    public String[] getStickerNames() {
        return stickerNames;
    }

    /** The pack's own icon: its first sticker's icon (null for an empty pack). */
    public String getIconName() {
        return iconNames.length > 0 ? iconNames[0] : null;
    }
}
