/*
 * Hands the ViewPager its pages from a fragment list, in list order.
 */
package com.miritix.camera.android.main.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miritix.camera.android.shoot.fragment.BaseFragment;

import java.util.List;

/**
 * The home screen's pages, in list order (home, camera).
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * The list passed in is kept as is, so later changes to it change getCount and getItem.
     */
    private final List<BaseFragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
