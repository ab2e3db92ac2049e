/*
 * Base of the store tab pages, which loads one resource type's store data and turns it into pages
 * in a ViewPager with tabs. The fragment inflates the layout, finds its views, then asks
 * FilterLoader for data. The load callback hides the loading bar and calls bindData once.
 * storeType, set by each subclass's getLayoutId, selects a single filter page, a single page from
 * the first category, or one page per category. Each page gets a grid or a list through the
 * subclass's setup methods. The base class also handles item opening, item applying and tab
 * analytics.
 */
package com.miritix.camera.android.store.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.FilterLoader;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.adapter.StorePagerAdapter2;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.store.detail.ArStickerDetailActivity;
import com.miritix.camera.android.store.detail.StickerDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseStoreFragment extends Fragment implements StoreActionListener {

    protected StoreActvity activity;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    private ProgressBar loadingBar;
    protected View rootView;
    private StorePagerAdapter2 pagerAdapter;
    /**
     * 0 builds one page per category, 1 builds one page from the first category, and 2 builds a
     * single filter page.
     */
    protected int storeType = 0;
    /**
     * Skips analytics for the first tab selection event.
     */
    protected boolean firstSelection = true;
    protected ArrayList<View> pageViews = new ArrayList<>();
    protected ArrayList<FilterCategory> categories = new ArrayList<>();
    /**
     * Adapters that subclasses register while building pages, to be told about lock-state changes.
     * Cleared in onDestroy.
     */
    protected ArrayList<StateChangeListener> stateListeners = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses set storeType inside getLayoutId, so it is fixed before any data binds.
        ViewGroup root = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        return root;
    }

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found before the load starts, because the load callback uses loadingBar,
        // rootView, tabLayout and viewPager.
        initViews();
        loadStoreData();
    }

    private FilterLoader.FilterLoadCallback loadCallback = new FilterLoader.FilterLoadCallback() {

        @Override
        public void onLoaded(ResourceType type, FilterGroupData filterGroupData) {
            // The content shows even when the load returns no data, in which case no pages are
            // built.
            showContent();
            if (filterGroupData != null && filterGroupData.hasData()) {
                bindData(filterGroupData);
            }
        }
    };

    private void loadStoreData() {
        FilterLoader.getInstance().load(getEffectType(), true, loadCallback);
    }

    private void initViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        loadingBar = (ProgressBar) getView().findViewById(R.id.store_loading_progress);
        viewPager = (ViewPager) getView().findViewById(R.id.store_viewpager);
        rootView = getView().findViewById(R.id.data_root_view);
        // Tabs take their titles and count from the pager adapter set later in bindData.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String analysistName = "";
                if (tab.getText() != null) {
                    analysistName = tab.getText().toString();
                }
                viewPager.setCurrentItem(tab.getPosition(), true);
                // The first selection event only moves the pager and sends no event.
                if (firstSelection) {
                    firstSelection = false;
                    return;
                }
                // Store types 0 and 1 send different event names with the tab text as label. Type
                // 2 sends nothing.
                if (storeType == 0) {
                    TalkingDataTracker.onEventWithLabel(activity, "ARStickerlistCli", analysistName);
                } else if (storeType == 1) {
                    TalkingDataTracker.onEventWithLabel(activity, "StickerlistCli", analysistName);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Must be called before data binds, because pages are inflated from this activity and
     * analytics and item actions use it.
     */
    public void setHostActivity(StoreActvity activity) {
        this.activity = activity;
    }

    protected abstract ResourceType getEffectType();

    protected synchronized void bindData(FilterGroupData filterGroupData) {
        // Categories fill on the first bind, so any later callback returns here and pages are
        // never built twice.
        if (categories.size() > 0) return;
        Map<FilterCategory, List<StoreItem>> filterMap = filterGroupData.getGroups();
        Map<FilterCategory, List<StoreItem>> bannerMap = filterGroupData.getHotGroups();

        // Tab titles follow the map's key order, which is also the order in which pages are built.
        Iterator iterator = filterMap.keySet().iterator();
        while (iterator.hasNext()) {
            FilterCategory category = (FilterCategory) iterator.next();
            categories.add(category);
        }

        Iterator<FilterCategory> categoryIterator = filterMap.keySet().iterator();

        // The filter type gets a single page that holds the whole category map.
        if (storeType == 2) {
            View pageView = createFilterPage(filterMap);
            pageViews.add(pageView);
        } else if (storeType == 1) {
            ArrayList<StoreItem> bannerList = new ArrayList<>();
            Set<FilterCategory> keySet = filterMap.keySet();
            ArrayList<StoreItem> categoryItems = new ArrayList<>();

            if (keySet.size() != 0) {
                FilterCategory category1 = keySet.iterator().next();
                List<StoreItem> categoryBanners = bannerMap.get(category1);
                if (categoryBanners != null) {
                    bannerList.addAll(categoryBanners);
                }
                List<StoreItem> categoryData = filterMap.get(category1);
                if (categoryData != null) {
                    categoryItems.addAll(categoryData);
                }
            }
            // Grid mode is used only when header mode is above zero.
            View pageView = createPage(categoryItems, bannerList, getHeaderMode() > 0);
            pageViews.add(pageView);
        } else {
            int categoryIndex = 0;
            while (categoryIterator.hasNext()) {
                ArrayList<StoreItem> bannerList = new ArrayList<>();
                FilterCategory category = categoryIterator.next();
                ArrayList<StoreItem> categoryItems = new ArrayList<>();
                List<StoreItem> categoryBanners = bannerMap.get(category);
                if (categoryBanners != null) {
                    bannerList.addAll(categoryBanners);
                }
                List<StoreItem> categoryData = filterMap.get(category);
                if (categoryData != null) {
                    categoryItems.addAll(categoryData);
                }
                // Worked example: with header mode 1 and categories A, B and C, index 0 for A is
                // below 1, so A is a grid. B and C, at indexes 1 and 2, are lists.
                View pageView = createPage(categoryItems, bannerList, categoryIndex < getHeaderMode());
                pageViews.add(pageView);
                categoryIndex++;
            }
        }


        // Tabs hide when there is one category, and always hide for store types 1 and 2.
        if (filterMap.size() == 1 || storeType != 0) {
            tabLayout.setVisibility(View.GONE);
        }

        // The pager gets the built pages together with the full category list.
        pagerAdapter = new StorePagerAdapter2(pageViews, categories);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The page is inflated with no parent, so the ViewPager attaches it later.
     */
    private View createPage(List<StoreItem> itemDatas, ArrayList<StoreItem> bannerDatas, boolean isGridMode) {
        View pageView = LayoutInflater.from(activity).inflate(R.layout.store_page_layout, null);
        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.store_recylerview);
        if (isGridMode) {
            setupGrid(recyclerView, itemDatas, bannerDatas);
        } else {
            setupList(recyclerView, itemDatas, bannerDatas);
        }
        return pageView;
    }

    private View createFilterPage(Map<FilterCategory, List<StoreItem>> map) {
        View pageView = LayoutInflater.from(activity).inflate(R.layout.store_page_layout, null);
        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.store_recylerview);
        setupFilterGrid(recyclerView, map);
        return pageView;
    }

    protected abstract void setupGrid(RecyclerView recyclerView, List<StoreItem> itemList, List<StoreItem> bannerDatas);

    protected abstract void setupList(RecyclerView recyclerView, List<StoreItem> itemList, List<StoreItem> bannerDatas);

    /**
     * Empty by default, and called only for store type 2.
     */
    protected void setupFilterGrid(RecyclerView recyclerView, Map<FilterCategory, List<StoreItem>> itemList) {

    }

    @Override
    public void openStoreItem(StoreItem storeItem) {
        if (storeItem != null) {
            // The item must have at least one category, since the first one supplies the category
            // id.
            ResourceTypeResolver.openResourceStore(activity, activity.getStoreEntrance(), storeItem.getPackageName(),
                    ((FilterCategory) storeItem.getCategories().get(0)).getCategoryId());
        }
    }

    @Override
    public void applyStoreItem(StoreItem storeItem) {
        if (storeItem != null) {
            ResourceType resourceType = ResourceTypeResolver.resolve(storeItem.getPackageName());
            // Normal stickers and AR stickers open their detail screens, with request code 2.
            if (resourceType == ResourceType.NORMAL_STICKER) {
                StickerDetailActivity.startActivityForResult(activity, storeItem, activity.getStoreEntrance(), 2);
            } else if (resourceType == ResourceType.AR_STICKER) {
                ArStickerDetailActivity.startActivityForResult(activity, storeItem, activity.getStoreEntrance(), 2);
            }
        }
    }

    /**
     * Drops the adapters so that lock-state changes no longer reach them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stateListeners.clear();
    }

    /**
     * Needs initViews to have run, since both views come from it.
     */
    public void showContent() {
        loadingBar.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * No-op by default. Subclasses forward these calls to their adapters.
     */
    public void onStateChanged(String name, boolean isLocked) {

    }

    /**
     * Number of leading categories that get grid pages. For store type 1, any value above zero
     * makes its single page a grid.
     */
    protected abstract int getHeaderMode();
}
