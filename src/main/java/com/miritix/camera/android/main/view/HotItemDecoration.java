package com.miritix.camera.android.main.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;

/**
 * Gaps of the home flow's two-column grid: a full gap at the outer edges and above each item,
 * half a gap on each side of the middle, so two items take the width less three gaps. The banner
 * header (position 0 when there is one) gets none.
 */
public class HotItemDecoration extends RecyclerView.ItemDecoration {
    private static final int itemGap = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0F);
    private final boolean hasHeader;

    public HotItemDecoration(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            if (position == 0) return;
            position--;
        }
        boolean left = position % 2 == 0;
        outRect.set(left ? itemGap : itemGap / 2, itemGap, left ? itemGap / 2 : itemGap, 0);
    }
}
