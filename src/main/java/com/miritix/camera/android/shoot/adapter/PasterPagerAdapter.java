/*
 * Gives a ViewPager a ready-made list of sticker list views, one page per view, and uses each view
 * itself as its page key. setViews swaps the whole list, and because getItemPosition answers
 * POSITION_NONE for every page, the pager drops and rebuilds all pages after each swap.
 */
package com.miritix.camera.android.shoot.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.shoot.widget.PasterListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker list page per tab; the tabs show icons, so pages have no title.
 */
public class PasterPagerAdapter extends PagerAdapter {

    private List<PasterListView> views = new ArrayList<>();

    public void setViews(List<PasterListView> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view still attached to an earlier container is detached first, since addView throws
        // for a view that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
