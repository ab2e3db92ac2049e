package com.miritix.camera.android.collage.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the horizontal templet list: start before the first item, end after the last, and
 * center between two items.
 */
public class TempletSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int start, end, center;

    public TempletSpacingDecoration(int start, int end, int center) {
        this.start = start;
        this.end = end;
        this.center = center;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        outRect.left = position == 0 ? start : center / 2;
        outRect.right = position == last ? end : center / 2;
    }
}
