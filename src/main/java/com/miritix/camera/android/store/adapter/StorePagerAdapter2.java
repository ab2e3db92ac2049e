package com.miritix.camera.android.store.adapter;

import android.view.View;

import com.miritix.camera.android.database.category.FilterCategory;

import java.util.List;

/**
 * The category pages of one store tab, titled by the category at the same index.
 */
public class StorePagerAdapter2 extends LocalResourcePagerAdapter {
    private final List<FilterCategory> categories;

    public StorePagerAdapter2(List<View> pages, List<FilterCategory> categories) {
        super(pages, null);
        this.categories = categories;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
