/*
 * Sets item offsets for a grid RecyclerView using 7 dp gaps. Without includeEdge, items in the
 * first row get a top gap. With includeEdge, item 0 gets only a top gap and every other item skips
 * the top-gap step. In vertical grids the left and right insets come from each item's span index,
 * and full-width items get the full gap on both sides.
 */
package com.miritix.camera.android.cutout.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.DensityUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int topSpacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration( boolean includeEdge) {
        this.includeEdge = includeEdge;
        // Both gaps are converted from 7 dp to pixels once, when the decoration is created.
        spacing = DensityUtil.dpToPx(CameraApp.getApplication(),7);
        topSpacing = DensityUtil.dpToPx(CameraApp.getApplication(),7);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // With includeEdge, item 0 returns early with only the top gap and no side insets.
        if (includeEdge && position == 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = topSpacing;
            outRect.bottom = 0;
            return;
        }
        // The casts require a GridLayoutManager and its layout params; any other manager fails
        // here.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        if (!includeEdge) {
            // Only the first row, positions below spanCount, gets a top gap; later rows get no top
            // or bottom gap from this method.
            if(position < spanCount){
                outRect.top = topSpacing;
                outRect.bottom = 0;
            }

        }

        if(manager.getOrientation() == LinearLayoutManager.VERTICAL){
            if(params.getSpanSize() == spanCount){
                outRect.left = spacing;
                outRect.right = spacing;
            }else {
                // Side insets depend on the item's column. With 2 spans and a 7-px gap, index 0
                // gets left 7 and right 4, and index 1 gets left 4 and right 7: outer edges of 7
                // and an 8-px gap between the columns.
                float column = spanCount - params.getSpanIndex();
                outRect.left = (int)(column/spanCount*spacing +0.5f);
                outRect.right = (int)((spanCount+1)*spacing/(float) spanCount - outRect.left +0.5f);
            }
            Logger.debug("getItemOffsets",outRect.toString());

        }

        Logger.debug("RecyclerViewSpacesIte",outRect.toString());
    }
}
