package com.miritix.camera.android.store.http;

import android.support.v7.widget.GridLayoutManager;

/** In a grid with a banner header at position 0, the header takes the whole row. */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return position == 0 ? layoutManager.getSpanCount() : 1;
    }
}
