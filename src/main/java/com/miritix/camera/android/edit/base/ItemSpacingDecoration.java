package com.miritix.camera.android.edit.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal spacing for a tool list: start space before the first item, end space after the last,
 * and the center space on each side of the items between.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int start;
    private final int end;
    private final int center;

    public ItemSpacingDecoration(int start, int end, int center) {
        this.start = start;
        this.end = end;
        this.center = center;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? start : center;
        outRect.right = position == count - 1 ? end : center;
    }
}
