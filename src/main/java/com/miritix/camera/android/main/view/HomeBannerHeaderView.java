package com.miritix.camera.android.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.main.home.BannerPagerAdapter;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.List;

/**
 * The header of the home flow: the featured items as banner pages (BannerPagerAdapter), the pages
 * beside the current one peeking in at the sides.
 */
public class HomeBannerHeaderView extends ViewPager implements StateChangeListener {
    private final StoreActionListener listener;
    private List<StoreItem> items;
    private BannerPagerAdapter adapter;

    public HomeBannerHeaderView(Context context, StoreActionListener listener) {
        super(context);
        this.listener = listener;
        int pageWidth = ScreenUtil.screenWidth - 2 * BannerPagerAdapter.horizontalMargin;
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, pageWidth / 2));
        setPadding(BannerPagerAdapter.horizontalMargin, 0, BannerPagerAdapter.horizontalMargin, 0);
        setClipToPadding(false);
        setPageMargin(BannerPagerAdapter.pageSpacing);
    }

    public void setData(List<StoreItem> items) {
        this.items = items;
        adapter = new BannerPagerAdapter(getContext(), items, listener);
        setAdapter(adapter);
    }

    /** An item was installed (state false) or deleted (state true): its download mark follows. */
    @Override
    public void StateChange(String packageName, boolean state) {
        if (items == null) return;
        for (StoreItem item : items) {
            if (item.getPackageName().equals(packageName)) {
                item.setDownloaded(!state);
            }
        }
        adapter.setItems(items);
    }
}
