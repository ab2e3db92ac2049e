package com.miritix.camera.android.database.stickerparse;

import com.miritix.camera.android.database.category.FilterCategory;

import java.util.List;
import java.util.Map;

/**
 * A parsed store list: the items grouped by category (groups), the groups of unfolded (hot) items,
 * and every grouped item once in list order.
 */
public class FilterGroupData {
    private final Map<FilterCategory, List<StoreItem>> groups;
    private final Map<FilterCategory, List<StoreItem>> hotGroups;
    private final List<StoreItem> items;
    private final boolean cached;

    public FilterGroupData(Map<FilterCategory, List<StoreItem>> groups, Map<FilterCategory, List<StoreItem>> hotGroups,
                           List<StoreItem> items, boolean cached) {
        this.groups = groups;
        this.hotGroups = hotGroups;
        this.items = items;
        this.cached = cached;
    }

    public Map<FilterCategory, List<StoreItem>> getGroups() { return groups; }
    public Map<FilterCategory, List<StoreItem>> getHotGroups() { return hotGroups; }
    public List<StoreItem> getItems() { return items; }

    /** True when the list held at least one grouped item. */
    public boolean hasData() {
        return !groups.isEmpty();
    }
}
