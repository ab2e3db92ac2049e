/*
 * Builds a filter picker: a horizontal tab strip of categories above a FrameLayout that stacks one
 * horizontal list page per category, with only the selected page visible. filterTypes, pageViews,
 * pageRecyclerViews and pageHolders are parallel lists indexed by page. Index 0 is the local
 * category added in the constructor, and later indices hold store categories. initViews runs on
 * inflation, and initDatas must run after it to build the pages and the tab adapter. Store data
 * set before initDatas is held in storeFilterData and turned into pages there. Selection callbacks
 * update currentFilter, the intensity seek bar and the EditSession. appliedPageIndex tracks the
 * page holding the applied filter, which can differ from the visible selectedPageIndex.
 */
package com.miritix.camera.android.edit.filter.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.database.FilterDatabase;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.adapter.FilterListAdapter;
import com.miritix.camera.android.edit.filter.adapter.FilterTypeAdapter;
import com.miritix.camera.android.edit.filter.adapter.PlainFilterListAdapter;
import com.miritix.camera.android.edit.filter.controller.FilterController;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.edit.filter.controller.FilterSelectListener;
import com.miritix.camera.android.edit.filter.control.FilterTypeSelectListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.StoreActvity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterOperationView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * The constructor puts the LOCAL placeholder here first, so tab 0 lines up with the
     * local-filter page created in initDatas.
     */
    protected ArrayList<FilterCategory> filterTypes = new ArrayList<FilterCategory>();
    protected ArrayList<View> pageViews = new ArrayList<View>();
    protected ArrayList<RecyclerView> pageRecyclerViews = new ArrayList<RecyclerView>();
    //对应pageViews同一索引位置出现的recyclerView

    protected ArrayList<FilterController> pageHolders = new ArrayList<FilterController>();

    private Context context;

    private GPUImageFilter currentFilter;

    private int filterType;
    public static final int EDIT_FILTER_TYPE = 1;       //编辑页面
    public static final int CAMERA_FILTER_TYPE = 2;     //相机页面
    public static final int COLLAGE_FILTER_TYPE = 3;     //拼图页面

    private RecyclerView typeRecyclerView;
    private FilterTypeAdapter typeAdapter;
    private AppCompatSeekBar intensitySeekBar;
    private EditSession photoEditDelegate;

    private FrameLayout dataLayout;

    //已经被选中的是第几页的条目
    private int appliedPageIndex;
    //当前选中的是第几页
    private int selectedPageIndex;

    //记录当前选中的滤镜的key
    private String selectedFilterKey;

    public static final int NO_FILTER_POSITON = 0;


    public FilterOperationView(Context context) {
        this(context, null);
    }

    public FilterOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.FilterOperationView);
            // Reads the first attribute of the styleable, falling back to EDIT_FILTER_TYPE. When
            // the view is built without attributes, filterType keeps its field default of 0.
            filterType = a.getInt(0,
                    EDIT_FILTER_TYPE);
            a.recycle();
        }

        filterTypes.add(new FilterCategory(ResourceType.FILTER, -1, "LOCAL", null, -1));

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so the lookups in initViews cannot
        // happen in the constructor.
        initViews();
    }

    private void initViews() {
        dataLayout = (FrameLayout) findViewById(R.id.data_layout);
        intensitySeekBar = (AppCompatSeekBar) findViewById(R.id.filter_Intensity_seekbar);
        typeRecyclerView = (RecyclerView) findViewById(R.id.filter_type_recyclerview);
        findViewById(R.id.store).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's context to Activity, so this view must be hosted directly by an
                // Activity context for the store button to work.
                StoreActvity.startActivityForResult(((Activity) context),
                        1,
                        2);
            }
        });
        intensitySeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Holds store data that arrives before initDatas so its pages can be added once the local page
     * exists.
     */
    private FilterGroupData storeFilterData;

    public void initDatas() {
        // Builds page 0 first, then any buffered store pages, and creates the tab adapter last, so
        // the adapter sees the full category list.
        List<FilterItem> localFilterItems = FilterDatabase.getAllFilters();
        FilterListAdapter holder = new FilterListAdapter(context,
                filterType,
                localFilterItems,
                new FilterSelectListener() {
                    @Override
                    public void onFilterSelected(GPUImageFilter filter, int position, boolean applied) {
                        currentFilter = filter;
                        // When the filter is not applied, the current slider value is pushed into
                        // it. When it is applied, the previously applied page is cleared if it is
                        // a different page, then the current page is recorded. For example, if
                        // page 0 holds the applied filter and the user applies one on page 2, page
                        // 0 is cleared and appliedPageIndex becomes 2.
                        updateIntensityVisibility(applied);

                        if(!applied){
                            //未选中则设置强度
                            if (currentFilter != null && currentFilter.isSupportIntensity()){
                                // Slider progress runs from 0 to 100 and maps to a 0 to 1
                                // intensity, so 75 becomes 0.75.
                                currentFilter.setIntensity(intensitySeekBar.getProgress() / 100.0f);
                            }
                        }
                        else {
                            //选中则隐藏之前选中的效果
                            if(appliedPageIndex != selectedPageIndex){
                                FilterController previousHolder = pageHolders.get(appliedPageIndex);
                                previousHolder.clearSelection();
                                ((RecyclerView.Adapter) previousHolder).notifyDataSetChanged();
                            }
                            appliedPageIndex = selectedPageIndex;
                        }

                        //设置确认按钮，设置对比按钮显示与否

                        if (photoEditDelegate != null) {
                            // Position 0 is the no-filter entry, so choosing it disables both the
                            // confirm and compare actions.
                            photoEditDelegate.setConfirmEnable(position != NO_FILTER_POSITON);
                            photoEditDelegate.setCompareEnable(position != NO_FILTER_POSITON);
                            photoEditDelegate.setFilter(currentFilter);
                        }
                    }
                });
        pageHolders.add(holder);
        View dataView = createPageView(holder);
        // Pages start hidden; showSelectedPage makes exactly one of them visible.
        dataView.setVisibility(INVISIBLE);
        pageViews.add(dataView);
        dataLayout.addView(dataView);

        if (storeFilterData != null && storeFilterData.hasData()) {
            addStoreFilterPages(storeFilterData);
        }


        typeAdapter = new FilterTypeAdapter(filterTypes, getContext(), new FilterTypeSelectListener() {
            @Override
            public void onTypeSelected(int index) {
                // Repeating the current tab does nothing, so the visible page is not reshown.
                if(selectedPageIndex ==  index){
                    return;
                }

                selectedPageIndex = index;
                showSelectedPage();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        typeRecyclerView.setLayoutManager(layoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
        typeRecyclerView.setItemAnimator(null);
        //显示默认选中的页面
        showSelectedPage();
    }

    private void showSelectedPage(){
        // Compares children by identity, relying on dataLayout holding exactly the views stored in
        // pageViews.
        View selectPageView = pageViews.get(selectedPageIndex);
        int childCount = dataLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View pageView = dataLayout.getChildAt(i);
            if (pageView == selectPageView) {
                pageView.setVisibility(VISIBLE);
            } else {
                pageView.setVisibility(INVISIBLE);
            }
        }
    }

    private void addStoreFilterPages(FilterGroupData storeFilterData) {
        //如果已经添加了内置的下载滤镜的页面,则不在调用
        if(filterTypes.size() > 1){
            return;
        }

        Map<FilterCategory, List<StoreItem>> data = storeFilterData.getGroups();
        // Categories and lists are read by separate iterations of the same unmodified map, whose
        // key and value orders match, so tab i+1 lines up with page i+1.
        for (FilterCategory category : data.keySet()) {
            filterTypes.add(category);
        }

        for (List<StoreItem> items : data.values()) {
            //处理单个类型的下载滤镜
            PlainFilterListAdapter filterListAdapter = new PlainFilterListAdapter(getContext(),
                    1,
                    items,
                    new FilterSelectListener() {
                        @Override
                        public void onFilterSelected(GPUImageFilter filter, int position,boolean isApplied) {
                            // Same selection handling as the local page, so the applied-page
                            // bookkeeping works across local and store pages alike.
                            currentFilter = filter;
                            updateIntensityVisibility(isApplied);

                            if(!isApplied){
                                //未选中则设置强度
                                if (currentFilter != null && currentFilter.isSupportIntensity()){
                                    currentFilter.setIntensity(intensitySeekBar.getProgress() / 100.0f);
                                }
                            }
                            else {
                                //选中则隐藏之前选中的效果
                                if(appliedPageIndex != selectedPageIndex){
                                    FilterController previousHolder = pageHolders.get(appliedPageIndex);
                                    previousHolder.clearSelection();
                                    ((RecyclerView.Adapter) previousHolder).notifyDataSetChanged();
                                }
                                appliedPageIndex = selectedPageIndex;
                            }

                            //设置确认按钮，设置对比按钮显示与否

                            if (photoEditDelegate != null) {
                                photoEditDelegate.setConfirmEnable(position != NO_FILTER_POSITON);
                                photoEditDelegate.setCompareEnable(position != NO_FILTER_POSITON);
                                photoEditDelegate.setFilter(currentFilter);
                            }
                        }
                    });
            // Each page's controller is added just before createPageView adds its RecyclerView, so
            // pageHolders and pageRecyclerViews share indices.
            pageHolders.add(filterListAdapter);
            View filterPageView = createPageView(filterListAdapter);
            filterPageView.setVisibility(INVISIBLE);
            pageViews.add(filterPageView);
            dataLayout.addView(filterPageView);
        }

        // The adapter is null when this runs from inside initDatas; it is created afterwards from
        // the already extended list.
        if(null != typeAdapter){
            typeAdapter.notifyDataSetChanged();
        }
    }

    private View createPageView(RecyclerView.Adapter adapter) {
        View pageView = LayoutInflater.from(getContext())
                .inflate(R.layout.filter_recycle_layout, null);
        RecyclerView recycleView = (RecyclerView) pageView.findViewById(R.id.recylerview);
        pageRecyclerViews.add(recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycleView.setAdapter(adapter);
        recycleView.setItemAnimator(null);
        return pageView;
    }

    private void updateIntensityVisibility(boolean applied) {
        // The slider is shown only for filters the factory marks as supporting intensity. Its
        // position is read back from the filter only for an applied filter. The value is clamped,
        // so an intensity of 1.2 gives 100 and -0.1 gives 0.
        boolean showIntensity = FilterFactory.supportsIntensity(
                currentFilter);
        intensitySeekBar.setVisibility(showIntensity ? VISIBLE : GONE);
        if (currentFilter != null && showIntensity && applied) {
            float intensity = currentFilter.getIntensity();
            int i = (int) Math
                    .min(100, Math.max(0, intensity * 100.0f));
            intensitySeekBar.setProgress(i);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for the programmatic setProgress in updateIntensityVisibility, so every change
        // writes the intensity back and requests a render.
        if (currentFilter != null) {
            currentFilter.setIntensity(progress / 100.0f);
            if (photoEditDelegate != null) {
                photoEditDelegate.requestRender();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    public void setPhotoEditDelegate(EditSession photoEditDelegate) {
        this.photoEditDelegate = photoEditDelegate;
    }

    public void onTouchCompare(boolean compare) {
        // Compare always acts on the page holding the applied filter, not on the visible page.
        FilterController holder = pageHolders.get(appliedPageIndex);
        if (null != holder) {
            holder.refreshFilter(compare);
        }
    }

    public boolean isUseVipResource() {
        boolean vipFilter;

        // The VIP flag comes from the applied page's selected item, cast by adapter class. The
        // result is true only for a VIP item while the user is not a VIP.
        FilterController holder = pageHolders.get(appliedPageIndex);
        if(holder instanceof FilterListAdapter){
            vipFilter = ((FilterListAdapter) holder).getSelectedItem().isVip();
        }
        else {
            vipFilter = ((PlainFilterListAdapter) holder).getSelectedItem().isVip();
        }

        return !VipManager.isVip() && vipFilter;
    }

    public GPUImageFilter getApplyCurrentFilter() {
        FilterController holder = pageHolders.get(appliedPageIndex);
        // This local variable shadows the field. The slider value is written in again so the
        // returned filter matches what the user sees.
        GPUImageFilter currentFilter = holder.getSelectedFilter();
        if (currentFilter != null && currentFilter.isSupportIntensity()) {
            currentFilter.setIntensity(intensitySeekBar.getProgress() / 100.0f);
        }
        return currentFilter;
    }

    public String getApplyCurrentFilterPkg() {
        FilterController holder = pageHolders.get(appliedPageIndex);
        return holder.getSelectedFilterKey();
    }

    /**
     * Clears every page's selection, turns preview off through onDestroy(false) and forgets the
     * key. The page indices are left as they were.
     */
    public void reset() {
        for (FilterController holder : pageHolders) {
            holder.resetSelection();
        }
        onDestroy(false);

        selectedFilterKey = null;
    }

    /**
     * Passes the same preview flag to every page controller.
     */
    public void onDestroy(boolean previewEnabled) {
        for (FilterController holder : pageHolders) {
            holder.setPreviewEnabled(previewEnabled);
        }
    }

    public void updateDatas(){
        // The first call builds everything; later calls refresh only the visible page.
        if(pageHolders.size() == 0){
            initDatas();
        }
        else{
            ((RecyclerView.Adapter)pageHolders.get(selectedPageIndex)).notifyDataSetChanged();
        }

    }

    /**
     * The page defaults to 0 when the category is null or not among the tabs. Moving to another
     * page clears the old page's selection, shows the new page and syncs the tab strip. The filter
     * is then selected by key on that page.
     */
    public void selectFilter(String filterKey, FilterCategory category) {
        selectedFilterKey = filterKey;
        int pageIndex = 0;

        if (category != null && filterTypes.contains(category)){
            pageIndex = filterTypes.indexOf(category);
        }

        if (pageIndex != selectedPageIndex) {
            //重置之前所在页面的滤镜的结果
            FilterController holder = pageHolders.get(selectedPageIndex);
            holder.clearSelection();
            ((RecyclerView.Adapter) holder).notifyDataSetChanged();

            //显示滤镜所在的对应页面的内容
            selectedPageIndex = pageIndex;
            showSelectedPage();

            //选中对应页面类型条目,
            typeAdapter.setSelectedIndex(selectedPageIndex);
            typeAdapter.notifyDataSetChanged();

            //滚动到选中的类型项目
            typeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    typeRecyclerView.smoothScrollToPosition(selectedPageIndex);
                }
            });
        }

        //设置相应页面的RecylcerView滚动到指定位置
        //并设置是否显示对号标记
        if(pageHolders.get(selectedPageIndex) != null){
            // selectByKey must run before getSelectedPosition. A position of -1 means the key was
            // not found, and no scroll is made.
            pageHolders.get(selectedPageIndex).selectByKey(selectedFilterKey);
            final RecyclerView recycleView = pageRecyclerViews.get(selectedPageIndex);
            final int itemPosition = pageHolders.get(selectedPageIndex).getSelectedPosition();
            if (recycleView != null && itemPosition != -1) {
                recycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        recycleView.smoothScrollToPosition(itemPosition);
                    }
                });
            }
        }
    }

    public void refleshDatas(){
        // Asks every page controller to reload its filters; before initDatas there are none.
        if(pageHolders.size() > 0){
            for(FilterController controller : pageHolders){
                controller.loadFilters();
            }
        }
    }

    /**
     * Works whether data arrives before initDatas, when it is kept for later, or after, when pages
     * are added at once. In either case only the first batch adds pages.
     */
    public void setStoreDatas(FilterGroupData storeFilterData) {
        this.storeFilterData = storeFilterData;
        if (!pageHolders.isEmpty()) {
            addStoreFilterPages(this.storeFilterData);
        }
    }
}
