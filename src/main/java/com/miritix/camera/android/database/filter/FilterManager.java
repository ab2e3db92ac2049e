/*
 * Registers eight preset filters and, on a background thread, binds each one to the local path of
 * its asset item and writes them all to the filter database. scheduleUpdate runs loadFilters at
 * most once at a time, and only while the filter resource is not yet ready. loadFilters removes
 * stale filters first, then matches by name, inserts, marks filters initialized and notifies
 * listeners. filterNames holds the same eight ids for lookup through containsFilter.
 */
package com.miritix.camera.android.database.filter;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.FilterDatabase;
import com.miritix.camera.android.database.AssetItem;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    /**
     * These shared presets have their local paths overwritten by every loadFilters call.
     */
    private static final List<FilterItem> filters = new ArrayList<>();
    /**
     * Entries here are deleted from disk and database at the start of each load.
     */
    private static final List<FilterItem> staleFilters = new ArrayList<>();

    /**
     * Stops scheduleUpdate from queuing a second load while one is still pending.
     */
    private static boolean updating = false;

    /**
     * Holds the same eight ids as the presets, in the same order. A filter added to one list must
     * also be added to the other for containsFilter to see it.
     */
    public static final ArrayList<String> filterNames = new ArrayList<>();

    static {
        // Preset the order here.
        filters.add(new FilterItem("com.filter.plugins.beauty1", "beauty1", StoragePaths.modeFront, 1, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.beauty2", "beauty2", StoragePaths.modeFront, 2, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.sweet1", "sweet1", StoragePaths.modeFront, 3, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.scenery1", "scenery1", StoragePaths.modeFront, 4, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.fresh1", "fresh1", StoragePaths.modeFront, 5, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.film1", "film1", StoragePaths.modeFront, 6, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.gray1", "gray1", StoragePaths.modeFront, 7, false, false, ResourceType.FILTER));
        filters.add(new FilterItem("com.filter.plugins.twinkle", "twinkle", StoragePaths.modeFront, 8, false, false, ResourceType.FILTER));

        filterNames.add("com.filter.plugins.beauty1");
        filterNames.add("com.filter.plugins.beauty2");
        filterNames.add("com.filter.plugins.sweet1");
        filterNames.add("com.filter.plugins.scenery1");
        filterNames.add("com.filter.plugins.fresh1");
        filterNames.add("com.filter.plugins.film1");
        filterNames.add("com.filter.plugins.gray1");
        filterNames.add("com.filter.plugins.twinkle");

    }

    public static void scheduleUpdate() {
        if (!updating && !ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER)) {
            updating = true;
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    loadFilters(CameraApp.getApplication());
                    updating = false;
                }
            });
        }
    }

    /**
     * Public, so callers may also run it directly on their own thread instead of through
     * scheduleUpdate.
     */
    public static void loadFilters(Context context) {
        removeStaleFilters();
        List<AssetItem> assetItems = ResourceAssets.loadAssetItems(context, ResourceType.FILTER);
        if (filters != null && assetItems != null && assetItems.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                FilterItem filter = filters.get(i);

                for (AssetItem assetItem : assetItems) {
                    // When several asset items match, the last one's path is kept. A filter with
                    // no match is still inserted with whatever path it already had.
                    if (filter.getName().equals(assetItem.getPackageName())) {
                        filter.setLocalPath(assetItem.getLocalPath());
                    }
                }
            }
            // All eight presets are inserted, whether or not they matched.
            FilterDatabase.insertAll(filters);
            // The initialized flag and the notice are set only when asset items were found. With
            // none, nothing is written and the resource stays not ready, so a later scheduleUpdate
            // tries again.
            AppPrefs.setFilterInitialized(true);
            ResourceInitManager.getInstance().notifyListeners(ResourceType.FILTER, true);
        }
    }

    public static void removeStaleFilters() {
        for (int i = 0; i < staleFilters.size(); i++) {
            FilterItem staleFilter = staleFilters.get(i);
            FileUtil.deleteFile(staleFilter.getLocalPath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).getFilterDao().deleteByName(staleFilter.getName());
        }
    }

    /**
     * Exact, case-sensitive match against filterNames: "com.filter.plugins.beauty1" gives true,
     * and "beauty1" gives false.
     */
    public static Boolean containsFilter(String str) {
        return filterNames.contains(str);
    }
}
