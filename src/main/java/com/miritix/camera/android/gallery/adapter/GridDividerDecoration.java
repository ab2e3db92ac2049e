/*
 * Gives every grid cell the same 2dp offset on all four sides, so neighbouring cells sit 4dp apart
 * and the outer edge keeps 2dp.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.util.DensityUtil;

/**
 * Even 2dp gaps around the cells of the album grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridDividerDecoration(Context context) {
        // Converted to pixels once, at construction.
        space = DensityUtil.dpToPx(context, 2.0f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
