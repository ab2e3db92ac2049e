/*
 * Resource store screen that holds AR sticker, sticker and filter fragments in a ViewPager with a
 * custom bottom tab bar. onCreate binds the views, reads the entrance code and logs it, wires
 * click and page listeners, then builds the fragment list. A recognised entrance gives one
 * fragment; any other value gives all three and shows the bottom bar. Tab taps and page swipes
 * both go through updateTabs, which keeps the icon check state and the label colours in step with
 * the pager. Install and delete callbacks from the base activity are passed to the matching
 * fragment, and results from launched screens go to ResourceTypeResolver.handleResourceResult.
 */
package com.miritix.camera.android.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.store.adapter.StorePagerAdapter;
import com.miritix.camera.android.store.fragment.ArStickerFragment;
import com.miritix.camera.android.store.fragment.FilterFragment;
import com.miritix.camera.android.store.fragment.StickerFragment;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.ui.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

public class StoreActvity extends ResourceInistallBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the entrance code, also read by LocalResourceActivity.
     */
    public static final String EXTRA_ENTRANCE = "extra_entrance";

    //tab index
    public static final int ARSTICKER_POSITION = 0;
    /**
     * These indices match pager positions only when all three fragments are present. With a
     * single-fragment entrance only position 0 exists, and the bottom bar that selects 1 or 2 is
     * made visible only in the three-fragment case.
     */
    public static final int STICKER_POSITION = 1;
    public static final int FILTER_POSITION = 2;
    /**
     * onActivityResult does not check the request code, so a result from any launched screen is
     * handled the same way.
     */
    public static final int LOCAL_REQUESTCODE = 1;
    public static final int DETAIL_REQUESTCODE = 2;
    private ViewPager viewPager;
    private LinearLayout bottomTabLayout;
    private CheckableImageView arStickerIcon;
    private TextView arStickerName;
    private CheckableImageView stickerIcon;
    private TextView stickerName;
    private CheckableImageView filterIcon;
    private TextView filterName;
    private StorePagerAdapter pagerAdapter;
    private ArStickerFragment arStickerFragment;
    private StickerFragment stickerFragment;
    private FilterFragment filterFragment;
    private ArrayList<Fragment> fragments;
    private int entrance;
    private View bottomLineView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_store);
        bindViews();
        readEntrance();
        // bindListeners calls updateTabs, which needs the views from bindViews. setupFragments
        // chooses its fragments from the entrance set by readEntrance.
        bindListeners();
        setupFragments();
    }

    private void setupFragments() {
        // reuse fragments restored by the fragment manager
        List<Fragment> retainFragments = getSupportFragmentManager().getFragments();
        // Both a null list and null entries are skipped. setHostActivity is called again on each
        // restored fragment so that it points at this activity instance.
        if (retainFragments != null) {
            for (Fragment fragment : retainFragments) {
                if (fragment != null) {
                    if (fragment instanceof ArStickerFragment) {
                        arStickerFragment = (ArStickerFragment) fragment;
                        arStickerFragment.setHostActivity(this);
                    } else if (fragment instanceof StickerFragment) {
                        stickerFragment = (StickerFragment) fragment;
                        stickerFragment.setHostActivity(this);
                    } else if (fragment instanceof FilterFragment) {
                        filterFragment = (FilterFragment) fragment;
                        filterFragment.setHostActivity(this);
                    }
                }
            }
        }

        // Any fragment type that was not restored is created here. All three therefore exist after
        // onCreate, even when only one is shown, so the install and delete callbacks below find
        // each of them non-null.
        if (arStickerFragment == null) {
            arStickerFragment = new ArStickerFragment();
            arStickerFragment.setHostActivity(this);
        }

        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            stickerFragment.setHostActivity(this);
        }

        if (filterFragment == null) {
            filterFragment = new FilterFragment();
            filterFragment.setHostActivity(this);
        }
        fragments = new ArrayList<>();
        if (ResourceTypeResolver.StickerPermission.isArStickerEntrance(entrance)) {
            fragments.add(arStickerFragment);
        } else if (ResourceTypeResolver.StickerPermission.isStickerEntrance(entrance)) {
            fragments.add(stickerFragment);
        }else if(ResourceTypeResolver.StickerPermission.isFilterEntrance(entrance)){
            fragments.add(filterFragment);
        } else {
            fragments.add(arStickerFragment);
            fragments.add(stickerFragment);
            fragments.add(filterFragment);
            bottomLineView.setVisibility(View.VISIBLE);
            bottomTabLayout.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new StorePagerAdapter(getSupportFragmentManager(),
                fragments);
        // Keeps every page alive while the user swipes: three fragments give a limit of 2. One
        // fragment gives 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results that carry data are handled. The category and package name are
        // read by fixed keys; if the category extra is absent, null is passed on.
        if (data != null && resultCode == Activity.RESULT_OK) {
            FilterCategory category = (FilterCategory) data.getSerializableExtra("extra_res_store_type_bean");
            ResourceTypeResolver.handleResourceResult(this,data.getStringExtra("res_package_name"),category);
        }
    }

    private void bindListeners() {
        findViewById(R.id.store_back).setOnClickListener(this);
        findViewById(R.id.store_local).setOnClickListener(this);
        findViewById(R.id.ar_sticker_layout).setOnClickListener(this);
        findViewById(R.id.sticker_layout).setOnClickListener(this);
        findViewById(R.id.filter_layout).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Analytics events are keyed by pager index, after which the bottom bar is redrawn
                // for the new page.
                if (position == 0) {
                    TalkingDataTracker.onEvent(StoreActvity.this, "ARStickerShow");
                } else if (position == 1) {
                    TalkingDataTracker.onEvent(StoreActvity.this, "StickerShow");
                } else if (position == 2) {
                    TalkingDataTracker.onEvent(StoreActvity.this, "FilterListShow");
                }
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onPageSelected does not fire for the first page shown, so the bar is set to position 0
        // here.
        updateTabs(ARSTICKER_POSITION);
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.store_viewpager);
        bottomTabLayout = (LinearLayout) findViewById(R.id.bottom_tab_layout);
        arStickerIcon = (CheckableImageView) findViewById(R.id.ar_sticker_icon);
        arStickerName = (TextView) findViewById(R.id.ar_sticker_name);
        stickerIcon = (CheckableImageView) findViewById(R.id.sticker_icon);
        stickerName = (TextView) findViewById(R.id.sticker_name);
        filterIcon = (CheckableImageView) findViewById(R.id.filter_icon);
        filterName = (TextView) findViewById(R.id.filter_name);
        bottomLineView = findViewById(R.id.bottom_line_view);
    }

    private void readEntrance() {
        Intent intent = getIntent();
        if (intent != null) {
            entrance = intent.getIntExtra(EXTRA_ENTRANCE, 0);
            // The entrance is sent as a string label, so entrance 3 is logged as "3".
            TalkingDataTracker.onEventWithLabel(this, "StoreEntrance", "" + entrance);
        }
    }

    /**
     * For positions 0 to 2, exactly one icon is checked and one label gets the accent colour. Any
     * other position unchecks all three icons and greys all three labels.
     */
    private void updateTabs(int position) {
        arStickerIcon.setChecked(position == ARSTICKER_POSITION ? true : false);
        stickerIcon.setChecked(position == STICKER_POSITION ? true : false);
        filterIcon.setChecked(position == FILTER_POSITION ? true : false);
        arStickerName.setTextColor(position == ARSTICKER_POSITION ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.edit_text_color));
        stickerName.setTextColor(position == STICKER_POSITION ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.edit_text_color));
        filterName.setTextColor(position == FILTER_POSITION ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.edit_text_color));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.store_back) {
            finish();
        } else if (viewId == R.id.ar_sticker_layout) {
            // setCurrentItem raises onPageSelected only when the page actually changes. updateTabs
            // is called here too, so tapping the tab already shown still refreshes the bar.
            viewPager.setCurrentItem(ARSTICKER_POSITION, true);
            updateTabs(ARSTICKER_POSITION);
            TalkingDataTracker.onEvent(this, "ARStickerTabCli");
        } else if (viewId == R.id.sticker_layout) {
            viewPager.setCurrentItem(STICKER_POSITION, true);
            updateTabs(STICKER_POSITION);
            TalkingDataTracker.onEvent(this, "StickerTabCli");
        } else if (viewId == R.id.filter_layout) {
            viewPager.setCurrentItem(FILTER_POSITION, true);
            updateTabs(FILTER_POSITION);
            TalkingDataTracker.onEvent(this, "FilterTabCli");
        } else if (viewId == R.id.store_local) {
            // The local screen gets this store's entrance, and its result comes back through
            // onActivityResult.
            LocalResourceActivity.startActivityForResult(this,entrance,LOCAL_REQUESTCODE);
            TalkingDataTracker.onEvent(this,"DownloadManageCli");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any listeners registered under this activity from the DownloadManager singleton,
        // so it stops calling into a destroyed screen.
        DownloadManager.getInstance().removeListenersOf(this);
    }

    // 同步下载状态
    @Override
    public void onFilterInstalled(String packName) {
        // An install passes false to onStateChanged and a delete passes true. The null checks only
        // matter if a callback arrives before setupFragments has run.
        if (filterFragment != null) {
            filterFragment.onStateChanged(packName, false);
        }
    }

    @Override
    public void onFilterDelete(String packName) {
        // Same target fragment as onFilterInstalled, but with true to mark the package as deleted.
        if (filterFragment != null) {
            filterFragment.onStateChanged(packName, true);
        }
    }

    @Override
    public void onArStickerInstalled(String packName) {
        if (arStickerFragment != null) {
            arStickerFragment.onStateChanged(packName, false);
        }
    }

    @Override
    public void onArStickerDelete(String packName) {
        if (arStickerFragment != null) {
            arStickerFragment.onStateChanged(packName, true);
        }
    }

    @Override
    public void onStickerInstalled(String packName) {
        if (stickerFragment != null) {
            stickerFragment.onStateChanged(packName, false);
        }
    }

    @Override
    public void onStickerDelete(String packName) {
        if (stickerFragment != null) {
            stickerFragment.onStateChanged(packName, true);
        }
    }

    public int getStoreEntrance() {
        return entrance;
    }

    /**
     * Only the field changes; the fragments chosen in setupFragments stay as they are.
     */
    public void setStoreEntrance(int entrance) {
        this.entrance = entrance;
    }

    /**
     * The arguments run (requestCode, entrance), the reverse of
     * LocalResourceActivity.startActivityForResult.
     */
    public static void startActivityForResult(Activity context, int requestCode, int entrance) {
        Intent intent = new Intent(context,StoreActvity.class);
        intent.putExtra(StoreActvity.EXTRA_ENTRANCE,entrance);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Starts the store without asking for a result, so the caller's onActivityResult is not called
     * when the store closes.
     */
    public static void startActivity(Activity context, int entrance) {
        Intent intent = new Intent(context,StoreActvity.class);
        intent.putExtra(StoreActvity.EXTRA_ENTRANCE,entrance);
       context.startActivity(intent);
    }
}
