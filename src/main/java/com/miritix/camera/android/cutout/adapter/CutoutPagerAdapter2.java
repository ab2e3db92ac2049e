package com.miritix.camera.android.cutout.adapter;

import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.store.adapter.LocalResourcePagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Pages of ready-made lists (one RecyclerView a tab), titled by the names at the same index.
 */
public class CutoutPagerAdapter2 extends LocalResourcePagerAdapter {

    public CutoutPagerAdapter2(List<RecyclerView> views, String[] titles) {
        super(views, Arrays.asList(titles));
    }
}
