package com.miritix.camera.android.edit.base;

import android.content.Intent;

import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.image.source.PhotoSourceBean;

/**
 * Reads the extras the edit, gallery and store screens hand each other.
 */
public class EditIntentHelper {

    public static PhotoSourceBean getPhotoSourceBean(Intent intent) {
        return intent.getParcelableExtra("res_bean");
    }

    /** 1, the default function, when the caller named none (a shared photo). */
    public static int getFunctionId(Intent intent) {
        return intent.getIntExtra("fuction_id", 1);
    }

    /** The package name of the resource picked or to apply. */
    public static String getResName(Intent intent) {
        return intent.getStringExtra("res_package_name");
    }

    public static FilterCategory getFilterCategory(Intent intent) {
        return (FilterCategory) intent.getSerializableExtra("extra_res_store_type_bean");
    }

    /** The type of "res_type", or null when none or unknown. */
    public static ResourceType getResourceType(Intent intent) {
        int id = intent.getIntExtra("res_type", -1);
        for (ResourceType type : ResourceType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public static int getSourceOption(Intent intent) {
        return intent.getIntExtra("extra_source_option", -1);
    }
}
