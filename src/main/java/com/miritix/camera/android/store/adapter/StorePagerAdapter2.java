package com.miritix.camera.android.store.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.database.category.FilterCategory;

import java.util.List;

/**
 * The category pages of one store tab, titled by the category at the same index.
 */
public class StorePagerAdapter2 extends PagerAdapter {
    private final List<View> pages;
    private final List<FilterCategory> categories;

    public StorePagerAdapter2(List<View> pages, List<FilterCategory> categories) {
        this.pages = pages;
        this.categories = categories;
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
        return categories.get(position).getName();
    }
}
