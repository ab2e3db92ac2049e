/*
 * Shows a fixed list of page views that are already built in a ViewPager, each titled by the
 * string at the same index. No page is created here: instantiateItem attaches the existing view
 * and destroyItem detaches it, so a page keeps its state between visits.
 */
package com.miritix.camera.android.store.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The local resource pages (AR stickers, stickers, filters), titled by the names at the same index.
 */
public class LocalResourcePagerAdapter extends PagerAdapter {
    private final List<? extends View> pages;
    /**
     * May be null when a subclass supplies its own titles, as StorePagerAdapter2 does by
     * overriding getPageTitle.
     */
    private final List<String> titles;

    public LocalResourcePagerAdapter(List<? extends View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
