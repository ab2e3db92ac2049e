/*
 * Supplies a ViewPager with fragments from a list the caller builds: position n returns the n-th
 * fragment, and the page count is the list size.
 */
package com.miritix.camera.android.store.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The store's pages: one fragment per resource kind the entrance shows.
 */
public class StorePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public StorePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Every call for a position returns the same fragment instance from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
