package com.miritix.camera.android.edit.text.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal list spacing: edge space before the first and after the last item, inner space on
 * each side of the others.
 */
public class TempletItemDecoration extends RecyclerView.ItemDecoration {
    private final int edge;
    private final int inner;

    public TempletItemDecoration(int edge, int inner) {
        this.edge = edge;
        this.inner = inner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? edge : inner;
        outRect.right = position == count - 1 ? edge : inner;
    }
}
