package com.miritix.camera.android.database;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.filter.FilterItem;

import java.util.List;

/** The filter rows of the resource database, for the filter lists. */
public class FilterDatabase {

    /** Every filter row, built-in and downloaded, in list order. */
    public static List<FilterItem> getAllFilters() {
        return ResourceDatabase.getInstance(CameraApp.getApplication()).getFilterDao().getAll();
    }

    public static void insertAll(List<FilterItem> items) {
        ResourceDatabase.getInstance(CameraApp.getApplication()).getFilterDao().insertAll(items);
    }
}
