/*
 * Shows the locally installed resources in a ViewPager whose pages are plain views rather than
 * fragments. onCreate binds the tab bar to the pager, reads the entrance code from the launching
 * intent, then builds matching title and page lists and hands them to LocalResourcePagerAdapter. A
 * recognised entrance gives one page (AR stickers, stickers or filters); any other value gives all
 * three and makes the tab bar visible. Every page is cast to MyBaseLocalView so that onPause can
 * refresh its data and onDestroy can release it.
 */
package com.miritix.camera.android.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.store.adapter.LocalResourcePagerAdapter;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.view.MyArStickerView;
import com.miritix.camera.android.store.view.MyBaseLocalView;
import com.miritix.camera.android.store.view.MyFilterView;
import com.miritix.camera.android.store.view.MyStickerView;

import java.util.ArrayList;

public class LocalResourceActivity extends ResourceInistallBaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept in step with pages: each branch of setupPages adds a title and its page together, so
     * index i of titles labels page i.
     */
    protected ArrayList<String> titles = new ArrayList<>();
    protected ArrayList<View> pages = new ArrayList<>();
    /**
     * Stays 0 when the intent carries no entrance extra; which pages appear is decided only by the
     * ResourceTypeResolver checks on this value.
     */
    private int entrance = 0;
    private MyArStickerView arStickerView;
    private MyStickerView stickerView;
    private MyFilterView filterView;
    private LocalResourcePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_resource_activity);
        // The order matters: setupPages reads the entrance set by readEntrance and changes
        // tabLayout, which bindViews must have found first.
        bindViews();
        readEntrance();
        setupPages();
    }

    private void setupPages() {
        if (ResourceTypeResolver.StickerPermission.isArStickerEntrance(entrance)) {
            arStickerView = new MyArStickerView(this);
            titles.add(getResources().getString(R.string.arstickers));
            pages.add(arStickerView);
        } else if (ResourceTypeResolver.StickerPermission.isStickerEntrance(entrance)) {
            stickerView = new MyStickerView(this);
            titles.add(getResources().getString(R.string.edit_stickers));
            pages.add(stickerView);
        } else if (ResourceTypeResolver.StickerPermission.isFilterEntrance(entrance)) {
            filterView = new MyFilterView(this);
            titles.add(getResources().getString(R.string.edit_filter));
            pages.add(filterView);
        } else {
            arStickerView = new MyArStickerView(this);
            titles.add(getResources().getString(R.string.arstickers));
            pages.add(arStickerView);

            stickerView = new MyStickerView(this);
            titles.add(getResources().getString(R.string.edit_stickers));
            pages.add(stickerView);

            filterView = new MyFilterView(this);
            titles.add(getResources().getString(R.string.edit_filter));
            pages.add(filterView);
            // The tab bar is made visible only here, when there is more than one page to switch
            // between.
            tabLayout.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new LocalResourcePagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each page must be a MyBaseLocalView or the cast throws ClassCastException. All three
        // view types added in setupPages go through this cast.
        for (View view : pages) {
            ((MyBaseLocalView) view).onRefleshDatas();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.back).setOnClickListener(this);
        // Besides this link, the listener below scrolls the pager with animation to the tapped
        // tab's position.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (View view : pages) {
            ((MyBaseLocalView) view).onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back) {
            finish();
        }
    }

    private void readEntrance() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key is shared with StoreActvity, and a missing extra falls back to 0.
            entrance = intent.getIntExtra(StoreActvity.EXTRA_ENTRANCE, 0);
        }
    }


    public int getStoreEntrance() {
        return entrance;
    }

    /**
     * Only the field changes; the pages built in onCreate are not rebuilt.
     */
    public void setStoreEntrance(int entrance) {
        this.entrance = entrance;
    }

    /**
     * StoreActvity calls this with its own entrance, so the local screen shows the same resource
     * kinds as the store that opened it.
     */
    public static void startActivityForResult(Activity context, int entrance, int requestCode) {
        Intent intent = new Intent(context,LocalResourceActivity.class);
        intent.putExtra(StoreActvity.EXTRA_ENTRANCE,entrance);
        context.startActivityForResult(intent,requestCode);
    }
}
