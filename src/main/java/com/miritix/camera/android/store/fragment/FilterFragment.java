/*
 * A store page for filters, which BaseStoreFragment builds as one vertical list holding the whole
 * category map, since its store type is 2. The FilterListAdapter receives the map and the category
 * list, and lock-state changes go straight to it.
 */
package com.miritix.camera.android.store.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.R;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.store.adapter.FilterListAdapter;

import java.util.List;
import java.util.Map;

public class FilterFragment extends BaseStoreFragment {

    private FilterListAdapter filterAdapter;

    private Map<FilterCategory,List<StoreItem>> categoryMap;
    @Override
    protected int getLayoutId() {
        // Type 2 makes bindData call setupFilterGrid only, with no tabs.
        storeType = 2;
        return R.layout.store_fragment_layout;
    }

    /**
     * bindData's filter branch never calls this method or setupList.
     */
    @Override
    protected void setupGrid(RecyclerView recyclerView, List<StoreItem> itemDatas, List<StoreItem> bannerDatas) {

    }

    @Override
    protected void setupList(RecyclerView recyclerView, List<StoreItem> itemDatas, List<StoreItem> bannerDatas) {

    }

    @Override
    protected void setupFilterGrid(RecyclerView recyclerView, Map<FilterCategory,List<StoreItem>> categoryMap) {
        this.categoryMap = categoryMap;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the fragment's categories list, which bindData filled beforehand in
        // map key order.
        filterAdapter = new FilterListAdapter(activity,  this.categoryMap, categories);
        Logger.debug("FilterFragment", "itemDatas : " + categoryMap.size());
        recyclerView.setAdapter(filterAdapter);
    }

    @Override
    protected ResourceType getEffectType() {
        return ResourceType.FILTER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateChanged(String name, boolean isLocked) {
        // State changes that arrive before the page is built are ignored.
        if (filterAdapter != null) {
            filterAdapter.updateItemState(name, isLocked);
        }
    }

    @Override
    protected int getHeaderMode() {
        return 0;
    }
}
