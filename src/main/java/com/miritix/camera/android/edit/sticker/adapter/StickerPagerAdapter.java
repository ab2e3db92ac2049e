/*
 * Builds one pager page per StickerPage. A downloaded page becomes a five-column RecyclerView grid
 * backed by its own StickerGridAdapter, and any other page becomes a StickerUndownloadView. Grid
 * spacing is computed once in the constructor from the screen width. Every grid shares the pager's
 * decoder and click listener, so setDecoder must run before pages are instantiated. The created
 * view is itself the page key: isViewFromObject matches it by identity, and destroyItem removes
 * it.
 */
package com.miritix.camera.android.edit.sticker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.plugin.info.StickerPage;
import com.miritix.camera.android.edit.plugin.info.StickerSinglePage;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.edit.sticker.util.Destroyable;
import com.miritix.camera.android.edit.sticker.util.GridSpacingDecoration;
import com.miritix.camera.android.edit.sticker.view.StickerUndownloadView;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    private Context context;
    private StickerDecoder decoder;
    private View.OnClickListener clickListener;
    private List<StickerPage> items;
    private final int padding;
    private final int spacing;
    private final int rowSpacing;
    private final int halfSpacing;

    public StickerPagerAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        padding = DensityUtil.dpToPx(context, 6.0F);
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_item_size);
        // Five icons leave six gaps across the screen width. For example, a 1080-pixel screen with
        // 150-pixel icons gives (1080 - 750) / 6 = 55 pixels per gap, and integer division drops
        // any remainder.
        spacing = (ScreenUtil.screenWidth - 5 * iconSize) / 6;
        rowSpacing = DensityUtil.dpToPx(context, 12.0F);
        // Half a gap, 27 pixels in the same example, becomes the grid's left and right padding.
        halfSpacing = spacing / 2;
    }

    public void setItems(List<StickerPage> items) {
        this.items = items;
    }

    public void setDecoder(StickerDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        StickerPage panel = items.get(position);
        if (panel.isDownloaded()) {
            RecyclerView view = new RecyclerView(context);
            view.setPadding(halfSpacing, padding, halfSpacing, 0);
            GridLayoutManager layoutManager = new GridLayoutManager(
                    context, 5, GridLayoutManager.VERTICAL, false);
            view.setLayoutManager(layoutManager);
            view.addItemDecoration(new GridSpacingDecoration(spacing, rowSpacing));
            StickerGridAdapter adapter = new StickerGridAdapter(context, clickListener);
            adapter.setDecoder(decoder);
            adapter.setProvider(panel);
            view.setAdapter(adapter);
            container.addView(view);
            return view;
        }
        StickerUndownloadView view = new StickerUndownloadView(context);
        // Only a StickerSinglePage is handed to the placeholder view; a page of any other type
        // shows the view without page data.
        if (panel instanceof StickerSinglePage) {
            view.setStorePagerWrapper((StickerSinglePage) panel);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removal and destroy are separate checks, so an object that is both a View and
        // Destroyable gets both, and one that is neither is left alone.
        if (object instanceof View) {
            container.removeView((View) object);
        }
        if (object instanceof Destroyable) {
            ((Destroyable) object).destroy();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
