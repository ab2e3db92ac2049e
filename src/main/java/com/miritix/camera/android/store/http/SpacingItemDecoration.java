package com.miritix.camera.android.store.http;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.util.DensityUtil;

/** Even spacing around the grid items of a store list; a banner header at position 0 gets none. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean hasHeader;

    public SpacingItemDecoration(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        int space = DensityUtil.dpToPx(view.getContext(), 4);
        outRect.set(space, space, space, space);
    }
}
