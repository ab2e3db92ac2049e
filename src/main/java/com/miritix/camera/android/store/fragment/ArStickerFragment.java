/*
 * A store page for AR stickers, built by BaseStoreFragment with one page per category. Header mode
 * 1 makes the first category a 3-column StickerAdapter grid and each later category a 2-column
 * StoreItemAdapter list. Either kind of page gets a BannerHeaderView when it has banner items.
 * Each adapter is registered in stateListeners, and onStateChanged forwards lock changes to all of
 * them. Every banner created is destroyed when the fragment is destroyed.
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

import java.util.ArrayList;
import java.util.List;

public class ArStickerFragment extends BaseStoreFragment {

    /**
     * Each page built with banners overwrites this field. Every banner created is also kept in
     * bannerViews and destroyed in onDestroy.
     */
    private BannerHeaderView bannerView;

    /**
     * Holds every banner header created on any page, so that onDestroy can release each one.
     */
    private final List<BannerHeaderView> bannerViews = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        // Set here because onCreateView calls getLayoutId before any data binds. Type 0 makes
        // bindData build one page per category, with tabs.
        storeType = 0;
        return R.layout.store_fragment_layout;
    }

    @Override
    protected void setupGrid(RecyclerView recyclerView, List<StoreItem> itemDatas, List<StoreItem> bannerDatas) {
        // The fragment is passed as the StoreActionListener, so item clicks reach openStoreItem
        // and applyStoreItem.
        StickerAdapter stickerAdapter = new StickerAdapter(activity, itemDatas, ArStickerFragment.this);

        Logger.debug("ArStickerFragment", "itemDatas : " + itemDatas.size());
        Logger.debug("ArStickerFragment", "bannerDatas : " + bannerDatas.size());
        // A banner header is created only when this category has banner items.
        if (bannerDatas.size() > 0) {
            bannerView = new BannerHeaderView(activity, ArStickerFragment.this);
            bannerViews.add(bannerView);
            bannerView.setData(bannerDatas);
            stickerAdapter.setHeaderView(bannerView);
        }

        // Three columns, which matches the three-tile width StickerAdapter computes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        // Tests the field, which may still hold a banner from an earlier page.
        if (bannerView != null) {
            Logger.debug("ArStickerFragment", "bannerDatas : " + bannerDatas.size());
            GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(layoutManager);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingItemDecoration(bannerDatas.size() > 0));
        // Registered so that onStateChanged reaches this page's adapter.
        stateListeners.add(stickerAdapter);
        recyclerView.setAdapter(stickerAdapter);
    }

    @Override
    protected void setupList(RecyclerView recyclerView, List<StoreItem> itemDatas, List<StoreItem> bannerDatas) {

        StoreItemAdapter itemAdapter = new StoreItemAdapter(activity, itemDatas, ArStickerFragment.this);

        Logger.debug("ArStickerFragment", "itemDatas : " + itemDatas.size());
        Logger.debug("ArStickerFragment", "bannerDatas : " + bannerDatas.size());
        if (bannerDatas.size() > 0) {
            bannerView = new BannerHeaderView(activity, ArStickerFragment.this);
            bannerViews.add(bannerView);
            bannerView.setData(bannerDatas);
            itemAdapter.setHeaderView(bannerView);
        }

        // List pages use two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        if (bannerView != null) {
            GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(layoutManager);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingItemDecoration(bannerDatas.size() > 0));
        stateListeners.add(itemAdapter);
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    protected ResourceType getEffectType() {
        return ResourceType.AR_STICKER;
    }

    @Override
    public void onStateChanged(String name, boolean isLocked) {
        // Each page's adapter marks the matching item and refreshes itself.
        for (StateChangeListener listener : stateListeners) {
            listener.StateChange(name, isLocked);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Banners are released after the base class clears the state listeners.
        for (BannerHeaderView view : bannerViews) {
            view.destroy();
        }
        bannerViews.clear();
    }

    @Override
    protected int getHeaderMode() {
        // Only category index 0 is below 1, so only the first page uses the grid.
        return 1;
    }
}
