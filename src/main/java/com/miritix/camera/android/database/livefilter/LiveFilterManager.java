/*
 * Registers thirty preset live filters with their icon resources. On a background thread it binds
 * each preset to the local path of its asset item and writes them to the live-filter table of the
 * resource database. scheduleUpdate runs loadFilters at most once at a time, and only while the
 * live-filter resource is not ready. loadFilters removes stale filters, matches presets to asset
 * items by name, inserts all presets, sets the initialized flag and notifies listeners. The first
 * three presets are front mode with no download address; the other twenty-seven are back mode,
 * carry an address under the store's base URL, and each has an entry in iconResIds.
 */
package com.miritix.camera.android.database.livefilter;

import android.content.Context;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.AssetItem;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static, so the presets and the icon map are shared by every caller for the life of
 * the process.
 */
public class LiveFilterManager {

    /**
     * Shared and changed by loadFilters, which writes local paths into these same objects before
     * inserting them.
     */
    private static final List<LiveFilterBean> filters = new ArrayList<>();
    /**
     * Entries placed here have their file and database rows removed at the start of every load.
     */
    private static final List<LiveFilterBean> staleFilters = new ArrayList<>();

    /**
     * Set before the task is queued and cleared when it finishes, so calls to scheduleUpdate in
     * between do nothing.
     */
    private static boolean updating = false;

    /**
     * Maps a live filter id to its icon drawable. Keys must equal the preset ids exactly, and ids
     * with no entry, the three front-mode ones, get null from get.
     */
    public static final HashMap<String, Integer> iconResIds = new HashMap<>();

    static {
        // Preset the order here.
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.snow", "Snow", StoragePaths.modeFront, 1, false, false, ResourceType.LIVEFILTER));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.smoke", "Smoke", StoragePaths.modeFront, 2, false, false, ResourceType.LIVEFILTER));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.celebrate", "Celebrate", StoragePaths.modeFront, 3, false, false, ResourceType.LIVEFILTER));
        // Back-mode presets add an address built as the base URL plus "/files/" plus the id plus
        // ".zip", e.g. ".../files/com.filter.plugins.livefilter.colorsmoke1.zip". The file name
        // and the id must stay in step.
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.colorsmoke1", "Colorsmoke1", StoragePaths.modeBack, 4, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.colorsmoke1.zip"));
        // This is the only preset whose sixth argument is true.
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.colorsmoke2", "Colorsmoke2", StoragePaths.modeBack, 5, false, true, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.colorsmoke2.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.colorsmoke3", "Colorsmoke3", StoragePaths.modeBack, 6, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.colorsmoke3.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.colorsmoke4", "Colorsmoke4", StoragePaths.modeBack, 7, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.colorsmoke4.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.spotlight1", "Spotlight1", StoragePaths.modeBack, 8, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.spotlight1.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.spotlight2", "Spotlight2", StoragePaths.modeBack, 9, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.spotlight2.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.energy", "Energy", StoragePaths.modeBack, 10, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.energy.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.ray", "Ray", StoragePaths.modeBack, 11, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.ray.zip"));
        // The id is spelled "radiaton" here, in its address and in its iconResIds key, so all
        // three must be changed together.
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.radiaton", "Radiaton", StoragePaths.modeBack, 12, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.radiaton.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.whirlpool", "Whirlpool", StoragePaths.modeBack, 13, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.whirlpool.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.watering", "Watering", StoragePaths.modeBack, 14, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.watering.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.waterdrop", "Waterdrop", StoragePaths.modeBack, 15, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.waterdrop.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.raining", "Raining", StoragePaths.modeBack, 16, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.raining.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.cloud", "Cloud", StoragePaths.modeBack, 17, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.cloud.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.snowing1", "Snowing1", StoragePaths.modeBack, 18, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.snowing1.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.snowing2", "Snowing2", StoragePaths.modeBack, 19, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.snowing2.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.spark", "Spark", StoragePaths.modeBack, 20, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.spark.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.fire", "Fire", StoragePaths.modeBack, 21, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.fire.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.lanterns", "Lanterns", StoragePaths.modeBack, 22, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.lanterns.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.heart1", "Heart1", StoragePaths.modeBack, 23, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.heart1.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.heart2", "Heart2", StoragePaths.modeBack, 24, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.heart2.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.glitch", "Glitch", StoragePaths.modeBack, 25, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.glitch.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.flowinglight", "Flowinglight", StoragePaths.modeBack, 26, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.flowinglight.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.lightshadow", "Lightshadow", StoragePaths.modeBack, 27, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.lightshadow.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.fallinglight", "Fallinglight", StoragePaths.modeBack, 19, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.fallinglight.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.like", "Like", StoragePaths.modeBack, 20, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.like.zip"));
        filters.add(new LiveFilterBean("com.filter.plugins.livefilter.star", "Star", StoragePaths.modeBack, 21, false, false, ResourceType.LIVEFILTER, StoreApi.baseUrl + "/files/com.filter.plugins.livefilter.star.zip"));

        // Keys follow the preset ids; lookups go by key, so this map need not follow the list
        // order.
        iconResIds.put("com.filter.plugins.livefilter.radiaton", R.mipmap.live_filter_icon_radiaton);

        iconResIds.put("com.filter.plugins.livefilter.fire", R.mipmap.live_filter_icon_fire);
        // The key uses "lanterns" as in the preset id, while the resource name is
        // live_filter_icon_lamterns as it stands; renaming either side must keep this pair
        // matched.
        iconResIds.put("com.filter.plugins.livefilter.lanterns", R.mipmap.live_filter_icon_lamterns);
        iconResIds.put("com.filter.plugins.livefilter.heart1", R.mipmap.live_filter_icon_heart1);
        iconResIds.put("com.filter.plugins.livefilter.heart2", R.mipmap.live_filter_icon_heart2);
        iconResIds.put("com.filter.plugins.livefilter.glitch", R.mipmap.live_filter_icon_glitch);
        iconResIds.put("com.filter.plugins.livefilter.lightshadow", R.mipmap.live_filter_icon_lightshadow);
        iconResIds.put("com.filter.plugins.livefilter.fallinglight", R.mipmap.live_filter_icon_fallinglight);
        iconResIds.put("com.filter.plugins.livefilter.like", R.mipmap.live_filter_icon_like);
        iconResIds.put("com.filter.plugins.livefilter.star", R.mipmap.live_filter_icon_star);
        iconResIds.put("com.filter.plugins.livefilter.ray", R.mipmap.live_filter_icon_ray);
        iconResIds.put("com.filter.plugins.livefilter.spotlight1", R.mipmap.live_filter_icon_spotlight1);
        iconResIds.put("com.filter.plugins.livefilter.spotlight2", R.mipmap.live_filter_icon_spotlight2);
        iconResIds.put("com.filter.plugins.livefilter.flowinglight", R.mipmap.live_filter_icon_flowinglight);
        iconResIds.put("com.filter.plugins.livefilter.raining", R.mipmap.live_filter_icon_raining);
        iconResIds.put("com.filter.plugins.livefilter.snowing1", R.mipmap.live_filter_icon_snowing1);
        iconResIds.put("com.filter.plugins.livefilter.snowing2", R.mipmap.live_filter_icon_snowing2);
        iconResIds.put("com.filter.plugins.livefilter.spark", R.mipmap.live_filter_icon_spark);
        iconResIds.put("com.filter.plugins.livefilter.whirlpool", R.mipmap.live_filter_icon_whirlpool);
        iconResIds.put("com.filter.plugins.livefilter.watering", R.mipmap.live_filter_icon_watering);
        iconResIds.put("com.filter.plugins.livefilter.waterdrop", R.mipmap.live_filter_icon_waterdrop);
        iconResIds.put("com.filter.plugins.livefilter.colorsmoke1", R.mipmap.live_filter_icon_colorsmoke1);
        iconResIds.put("com.filter.plugins.livefilter.colorsmoke2", R.mipmap.live_filter_icon_colorsmoke2);
        iconResIds.put("com.filter.plugins.livefilter.colorsmoke3", R.mipmap.live_filter_icon_colorsmoke3);
        iconResIds.put("com.filter.plugins.livefilter.colorsmoke4", R.mipmap.live_filter_icon_colorsmoke4);
        iconResIds.put("com.filter.plugins.livefilter.cloud", R.mipmap.live_filter_icon_cloud);
        iconResIds.put("com.filter.plugins.livefilter.energy", R.mipmap.live_filter_icon_energy);
    }

    /**
     * Does nothing while a load is pending, or once the live-filter resource is reported ready.
     */
    public static void scheduleUpdate() {
        if (!updating && !ResourceInitManager.getInstance().isResourceReady(ResourceType.LIVEFILTER)) {
            updating = true;
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    loadFilters(CameraApp.getApplication());
                    // Cleared after loadFilters returns, whether or not any asset items were
                    // found, so a later call can retry while the resource is still not ready.
                    updating = false;
                }
            });
        }
    }

    /**
     * Can also be called directly, in which case it does its disk and database work on the
     * caller's thread.
     */
    public static void loadFilters(Context context) {
        removeStaleFilters();
        List<AssetItem> assetItems = ResourceAssets.loadAssetItems(context, ResourceType.LIVEFILTER);
        // With no asset items nothing is inserted, no flag is set and no listener is told, so the
        // resource stays not ready.
        if (filters != null && assetItems != null && assetItems.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                LiveFilterBean filter = filters.get(i);

                for (AssetItem assetItem : assetItems) {
                    // Matching is exact on the preset name. When several asset items match, the
                    // last one's path is kept; a preset with no match keeps its previous path.
                    if (filter.getName().equals(assetItem.getPackageName())) {
                        filter.setLocalPath(assetItem.getLocalPath());
                    }
                }
            }
            // Inserts all thirty presets in list order, whether or not they matched.
            ResourceDatabase.getInstance(CameraApp.getApplication()).getLiveFilterDao().insertAll(filters);
            // Set only after the insert, so the flag is never set by a load that wrote nothing.
            AppPrefs.setLiveFilterInitialized(true);
            // Listeners hear true once the presets are stored.
            ResourceInitManager.getInstance().notifyListeners(ResourceType.LIVEFILTER, true);
        }
    }

    /**
     * Deletes the file at each stale entry's local path, then its database rows by name; with an
     * empty list it does nothing.
     */
    public static void removeStaleFilters() {
        for (int i = 0; i < staleFilters.size(); i++) {
            LiveFilterBean staleFilter = staleFilters.get(i);
            FileUtil.deleteFile(staleFilter.getLocalPath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).getLiveFilterDao().deleteByName(staleFilter.getName());
        }
    }
}
