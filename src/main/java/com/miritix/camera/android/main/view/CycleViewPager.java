/*
 * Wraps SubBannerViewPager for any list of items. setImages passes the base pager the indexes 0 to
 * n-1 in place of the items. It then routes page binding, clicks and page changes back to a
 * CycleItemListener through those indexes. addPoints builds the indicator dots, and each page
 * change selects the matching dot.
 */
package com.miritix.camera.android.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.android.subscribe.view.SubBannerViewPager;
import com.miritix.camera.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner carousel: the rolling pager of SubBannerViewPager over any list, with one
 * indicator dot per page (the current page's dot is selected).
 */
public class CycleViewPager extends SubBannerViewPager {

    public interface CycleItemListener {
        void bindView(View view, int position);

        void onItemClick(int position);

        void onPageChanged(int position);
    }

    private LinearLayout pointLayout;

    public CycleViewPager(Context context) {
        super(context);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills pointLayout with count dots of the given (state_selected) drawable. */
    public void addPoints(Context context, int pointRes, LinearLayout pointLayout, int count) {
        // The layout is kept so that selectPoint can update it later.
        this.pointLayout = pointLayout;
        // Old dots are cleared first, so calling this again does not stack up extra dots.
        pointLayout.removeAllViews();
        int margin = DensityUtil.dpToPx(context, 3f);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(context);
            point.setImageResource(pointRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            pointLayout.addView(point, params);
        }
        // The first dot starts out selected.
        selectPoint(0);
    }

    public void setImages(Context context, List<?> items, int layoutId, final CycleItemListener listener, int pageMarginDp) {
        // Only the indexes are passed to the base pager, so the listener looks up the item by
        // position itself.
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            positions.add(i);
        }
        setImages(context, positions, layoutId, new BannerPageListener() {
            @Override
            public void onPageSelected(int position) {
                // The dots are updated before the listener is told about the page change.
                selectPoint(position);
                listener.onPageChanged(position);
            }

            @Override
            public void onBindPage(View view, int position) {
                listener.bindView(view, position);
            }

            @Override
            public void onPageClick(int position) {
                listener.onItemClick(position);
            }
        }, pageMarginDp);
    }

    private void selectPoint(int position) {
        // Before addPoints is called there are no dots, so page changes only reach the listener.
        if (pointLayout == null) return;
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            // Exactly one dot is selected. A position at or past the dot count selects none.
            pointLayout.getChildAt(i).setSelected(i == position);
        }
    }
}
