// Stand-in for XTabLayout (com.androidkun:XTabLayout 1.1.x, not served here): a row of text tabs
// built from a ViewPager's page titles; a tap turns the page, a page change selects its tab, and
// the selection listeners are told.
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain LinearLayout of equal-width TextViews in this stub, so the strip never scrolls and draws
 * no indicator, unlike XTabLayout, a HorizontalScrollView that draws a selection indicator under
 * its tabs.
 */
public class XTabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        selectedTab = null;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning the page selects the tab through the page listener below.
                    if (viewPager.getCurrentItem() == position) {
                        select(tabs.get(position));
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(new Tab(position, view));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(tabs.get(position));
            }
        });
        if (!tabs.isEmpty()) {
            select(tabs.get(viewPager.getCurrentItem()));
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void select(Tab tab) {
        Tab previous = selectedTab;
        selectedTab = tab;
        for (Tab each : tabs) {
            each.view.setSelected(each == tab);
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }

    public static final class Tab {

        private final int position;
        private final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
