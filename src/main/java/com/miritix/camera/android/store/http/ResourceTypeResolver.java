package com.miritix.camera.android.store.http;

import android.app.Activity;
import android.content.Intent;

import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.base.ResourceType;

/**
 * Tells a resource's type from its package name and which store pages an entrance shows, and hands
 * a resource picked in the store back to the screen that opened the store: each store screen
 * finishes with RESULT_OK, "res_package_name" and "extra_res_store_type_bean" (the category or
 * null), StoreActvity passes that on to its caller (camera, editor, collage or home).
 */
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

    /** Apply from a detail screen. */
    public static void open(Activity activity, int entrance, String packageName) {
        finishWithResource(activity, packageName, null);
    }

    /** Apply a downloaded item from a store list, with the category it is listed in. */
    public static void openResourceStore(Activity activity, int entrance, String packageName, int categoryId) {
        finishWithResource(activity, packageName, new FilterCategory(resolve(packageName), categoryId, null, null, 0));
    }

    /** Apply a downloaded resource from the local resources screen. */
    public static void openResource(Activity activity, int entrance, String packageName) {
        finishWithResource(activity, packageName, null);
    }

    public static void startEditWithFilter(Activity activity, int entrance, String packageName, int position, FilterCategory category) {
        finishWithResource(activity, packageName, category);
    }

    public static void startEditWithLocalFilter(Activity activity, int entrance, String packageName) {
        finishWithResource(activity, packageName, null);
    }

    public static void startEditWithSticker(Activity activity, int entrance, int pageId, String packageName) {
        finishWithResource(activity, packageName, null);
    }

    /** The store got a resource from one of its screens: it passes it on to its own caller. */
    public static void handleResourceResult(Activity storeActivity, String packageName, FilterCategory category) {
        finishWithResource(storeActivity, packageName, category);
    }

    private static void finishWithResource(Activity activity, String packageName, FilterCategory category) {
        Intent data = new Intent();
        data.putExtra("res_package_name", packageName);
        data.putExtra("extra_res_store_type_bean", category);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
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

        /** Whether a resource may be applied from this entrance. */
        public static boolean hasPermission(int entrance) {
            return entrance >= 1 && entrance <= 6;
        }

        /** Only the home entrance asks where to apply; the others return to their own screen. */
        public static boolean canShowDialog(int entrance) {
            return entrance == 1;
        }
    }
}
