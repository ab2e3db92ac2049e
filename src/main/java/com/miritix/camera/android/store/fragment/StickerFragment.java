/*
 * A store page for normal stickers. Store type 1 makes BaseStoreFragment build a single page from
 * the first category, and header mode 0 makes that page a 2-column StoreItemAdapter list through
 * setupList. A page gets a BannerHeaderView when it has banner items. Each adapter is registered
 * in stateListeners, and onStateChanged forwards lock changes to all of them.
 */
package com.miritix.camera.android.store.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.R;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.store.adapter.StickerAdapter;
import com.miritix.camera.android.store.adapter.StoreItemAdapter;
import com.miritix.camera.android.store.http.GridSpanSizeLookup;
import com.miritix.camera.android.store.http.SpacingItemDecoration;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.store.view.BannerHeaderView;

import java.util.List;

public class StickerFragment extends BaseStoreFragment {

    /**
     * The banner header of the most recently built page, destroyed in onDestroy.
     */
    private BannerHeaderView bannerView;

    @Override
    protected int getLayoutId() {
        // Type 1 makes bindData build one page from the first category and hide the tabs.
        storeType = 1;
        return R.layout.store_fragment_layout;
    }

    @Override
    protected void setupGrid(RecyclerView recyclerView, List<StoreItem> itemDatas, List<StoreItem> bannerDatas) {
        StickerAdapter stickerAdapter = new StickerAdapter(activity, itemDatas, StickerFragment.this);

        Logger.debug("StickerFragment", "itemDatas : " + itemDatas.size());
        Logger.debug("StickerFragment", "bannerDatas : " + bannerDatas.size());
        // A banner is created only for a non-empty banner list.
        if (bannerDatas.size() > 0) {
            bannerView = new BannerHeaderView(activity, StickerFragment.this);
            bannerView.setData(bannerDatas);
            stickerAdapter.setHeaderView(bannerView);
        }

        // Three columns, which matches StickerAdapter's tile width.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        if (bannerView != null) {
            GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(layoutManager);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingItemDecoration(bannerDatas.size() > 0));
        stateListeners.add(stickerAdapter);
        recyclerView.setAdapter(stickerAdapter);
    }

    @Override
    protected void setupList(RecyclerView recyclerView, List<StoreItem> itemDatas, List<StoreItem> bannerDatas) {

        StoreItemAdapter itemAdapter = new StoreItemAdapter(activity, itemDatas, StickerFragment.this);

        Logger.debug("StickerFragment", "itemDatas : " + itemDatas.size());
        Logger.debug("StickerFragment", "bannerDatas : " + bannerDatas.size());
        // The banner becomes this list's position-0 header.
        if (bannerDatas.size() > 0) {
            bannerView = new BannerHeaderView(activity, StickerFragment.this);
            bannerView.setData(bannerDatas);
            itemAdapter.setHeaderView(bannerView);
        }

        // Two columns for list pages.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        if (bannerView != null) {
            GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(layoutManager);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingItemDecoration(bannerDatas.size() > 0));
        // Registered so that onStateChanged reaches this adapter.
        stateListeners.add(itemAdapter);
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    protected ResourceType getEffectType() {
        return ResourceType.NORMAL_STICKER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner held in the field, after the base class clears the state listeners.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onStateChanged(String name, boolean isLocked) {
        // Each registered adapter marks the matching item and refreshes itself.
        for (StateChangeListener listener : stateListeners) {
            listener.StateChange(name, isLocked);
        }
    }

    @Override
    protected int getHeaderMode() {
        return 0;
    }
}
