/*
 * Adds spacing around the cells of a grouped RecyclerView grid and can paint that spacing in
 * colour. Header rows get space only above them, other items get half the item gap on every side,
 * and the last item can get a larger footer gap. Whether a position is a header is asked of a
 * BaseRecyclerAdapter once and then cached per position. reset must be called when the adapter's
 * data changes, or old answers are used for positions that have shifted. Settings are gathered in
 * the Builder and fixed at build time.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

import com.miritix.camera.android.main.base.BaseRecyclerAdapter;

/**
 * Spacing for a grouped grid (BaseRecyclerAdapter): item rows and, where enabled, headers get a
 * divider of their own height and colour. Which positions are headers is cached; reset() drops
 * the cache when the adapter's data changes.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Sizes are in pixels. itemHeight is split in half for each side, so two neighbouring cells
     * together leave a full itemHeight gap.
     */
    private final int itemHeight, headerHeight, footerHeight;
    private final boolean drawHeader, drawFooter, drawStateLayout;
    private final Paint itemPaint = new Paint(), headerPaint = new Paint(), footerPaint = new Paint();
    /**
     * Cache from adapter position to whether it is a header, kept until reset.
     */
    private final SparseBooleanArray headers = new SparseBooleanArray();

    private DividerDecoration(Builder b) {
        itemHeight = b.itemHeight;
        headerHeight = b.headerHeight;
        footerHeight = b.footerHeight;
        drawHeader = b.drawHeader;
        drawFooter = b.drawFooter;
        drawStateLayout = b.drawStateLayout;
        // Each colour is resolved here from a resource id, so the Builder must be given colour
        // resource ids.
        itemPaint.setColor(ContextCompat.getColor(b.context, b.itemColor));
        headerPaint.setColor(ContextCompat.getColor(b.context, b.headerColor));
        footerPaint.setColor(ContextCompat.getColor(b.context, b.footerColor));
    }

    public void reset() {
        headers.clear();
    }

    private boolean isHeader(RecyclerView parent, int position) {
        // indexOfKey tells a position never asked apart from a cached false. With an adapter that
        // is not a BaseRecyclerAdapter, every position is cached as not a header.
        if (headers.indexOfKey(position) < 0) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            headers.put(position, adapter instanceof BaseRecyclerAdapter
                    && ((BaseRecyclerAdapter) adapter).isGroupPosition(position));
        }
        return headers.get(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A negative position means the view is not bound to an adapter item (for example while it
        // is being removed), so it gets no offsets.
        if (position < 0) {
            return;
        }
        if (isHeader(parent, position)) {
            outRect.set(0, drawHeader ? headerHeight : 0, 0, 0);
        } else {
            int half = itemHeight / 2;
            boolean last = position == parent.getAdapter().getItemCount() - 1;
            // Example: with itemHeight 10, each side gets 5 pixels. The final item, when
            // drawFooter is on, gets footerHeight below it instead of 5.
            outRect.set(half, half, half, drawFooter && last ? footerHeight : half);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Offsets apply either way; this flag only decides whether the gaps are painted.
        if (!drawStateLayout) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0) {
                continue;
            }
            if (isHeader(parent, position)) {
                if (drawHeader) {
                    // The header strip is painted into the space getItemOffsets reserved above the
                    // child, from its top minus headerHeight down to its top.
                    c.drawRect(child.getLeft(), child.getTop() - headerHeight,
                            child.getRight(), child.getTop(), headerPaint);
                }
                continue;
            }
            Paint paint = itemPaint;
            // The rectangle reaches half the gap past each edge, covering the offsets reserved for
            // this item. Item decorations draw before the children, so the child covers its own
            // area on top.
            c.drawRect(child.getLeft() - itemHeight / 2f, child.getTop() - itemHeight / 2f,
                    child.getRight() + itemHeight / 2f, child.getBottom() + itemHeight / 2f, paint);
        }
    }

    /**
     * Unset sizes default to 0 and flags to false, which adds no spacing.
     */
    public static class Builder {
        private final Context context;
        private int itemColor, headerColor, footerColor;
        private int itemHeight, headerHeight, footerHeight;
        private boolean drawHeader, drawFooter, drawStateLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItemDividerColor(int color) {
            itemColor = color;
            return this;
        }

        public Builder setItemDividerHeight(int height) {
            itemHeight = height;
            return this;
        }

        public Builder setHeaderDividerColor(int color) {
            headerColor = color;
            return this;
        }

        public Builder setHeaderDividerHeight(int height) {
            headerHeight = height;
            return this;
        }

        public Builder setFooterDividerColor(int color) {
            footerColor = color;
            return this;
        }

        public Builder setFooterDividerHeight(int height) {
            footerHeight = height;
            return this;
        }

        public Builder setDrawHeader(boolean draw) {
            drawHeader = draw;
            return this;
        }

        public Builder setDrawFooter(boolean draw) {
            drawFooter = draw;
            return this;
        }

        public Builder setDrawStateLayout(boolean draw) {
            drawStateLayout = draw;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}
