package com.miritix.camera.android.database.stickerparse;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Loads a resource type's store list from the store server and groups it by category. */
public class FilterLoader {
    private static final String TAG = "FilterLoader";
    private static final FilterLoader instance = new FilterLoader();

    public interface FilterLoadCallback {
        /** On the UI thread; the data is empty when the list could not be loaded. */
        void onLoaded(ResourceType type, FilterGroupData data);
    }

    public static FilterLoader getInstance() {
        return instance;
    }

    /** The store list path of a type: /v1/store/filter, /v1/store/sticker or /v1/store/arsticker. */
    public static String pathOf(ResourceType type) {
        if (type == ResourceType.AR_STICKER) {
            return "/v1/store/arsticker";
        } else if (type == ResourceType.FILTER) {
            return "/v1/store/filter";
        }
        return "/v1/store/sticker";
    }

    /**
     * Loads in the background; with withDb each item also gets its local download state. The
     * callback runs on the UI thread.
     */
    public void load(final ResourceType type, final boolean withDb, final FilterLoadCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String json = "{}";
                try {
                    json = StoreApi.get(pathOf(type));
                } catch (Exception e) {
                    Logger.warn(TAG, "store list failed", e);
                }
                final FilterGroupData data = withDb ? StickerJsonParser.parseStickersWithDb(json)
                        : StickerJsonParser.parseStickers(json);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(type, data);
                    }
                });
            }
        });
    }

    /** Groups stored items by their category ids, in list order. */
    public FilterGroupData parse(ResourceType type, List<StoreItem> items) {
        Map<FilterCategory, List<StoreItem>> groups = new LinkedHashMap<>();
        for (StoreItem item : items) {
            if (item.typeIds == null) {
                continue;
            }
            for (int id : item.typeIds) {
                FilterCategory category = new FilterCategory(type, id, null, null, 0);
                if (!groups.containsKey(category)) {
                    groups.put(category, new ArrayList<StoreItem>());
                }
                groups.get(category).add(item);
            }
        }
        return new FilterGroupData(groups, new LinkedHashMap<FilterCategory, List<StoreItem>>(), items, true);
    }
}
