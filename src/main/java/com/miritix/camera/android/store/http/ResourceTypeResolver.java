package com.miritix.camera.android.store.http;

import com.miritix.camera.android.edit.base.ResourceType;

/** Tells a resource's type from its package name, and which store pages an entrance shows. */
public class ResourceTypeResolver {

    /** The type a package name belongs to, or null for an unknown or null name. */
    public static ResourceType resolve(String packageName) {
        if (packageName == null) {
            return null;
        } else if (packageName.startsWith("com.miritix.camera.android.arsticker.")) {
            return ResourceType.AR_STICKER;
        } else if (packageName.equals("com.miritix.camera.android.sticker.chest")) {
            return ResourceType.CHEST_STICKER;
        } else if (packageName.equals("com.miritix.camera.android.sticker.maleabs")) {
            return ResourceType.MALE_ABS_STICKER;
        } else if (packageName.equals("com.miritix.camera.android.sticker.femaleabs")) {
            return ResourceType.FEMALE_ABS_STICKER;
        } else if (packageName.startsWith("com.miritix.camera.android.sticker.")) {
            return ResourceType.NORMAL_STICKER;
        } else if (packageName.startsWith("com.filter.plugins.livefilter.")) {
            return ResourceType.LIVEFILTER;
        } else if (packageName.startsWith("com.filter.plugins.")) {
            return ResourceType.FILTER;
        } else if (packageName.startsWith("com.miritix.camera.android.cutout.")) {
            return ResourceType.CUTOUT_TEMPLATE;
        } else if (packageName.startsWith("com.miritix.camera.android.text.templet.")) {
            return ResourceType.TEXT_TEMPLET;
        } else if (packageName.startsWith("com.miritix.camera.android.text.font.")) {
            return ResourceType.TEXT_TYPEFACE;
        }
        return null;
    }

    /**
     * Store entrances: 1 home, 2 edit filter, 3 edit sticker, 4 camera AR sticker, 5 camera filter,
     * 6 collage. An entrance of one kind shows only that kind's page.
     */
    public static class StickerPermission {
        public static boolean isArStickerEntrance(int entrance) {
            return entrance == 4;
        }

        public static boolean isStickerEntrance(int entrance) {
            return entrance == 3;
        }

        public static boolean isFilterEntrance(int entrance) {
            return entrance == 2 || entrance == 5 || entrance == 6;
        }
    }
}
