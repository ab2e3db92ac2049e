/*
 * A panel for picking camera filters: a row of category tabs above a stack of per-category filter
 * lists, plus an intensity slider. The lists are built once in setupFilterLists, either at once or
 * after the resource manager reports filters ready. Those lists come from the local filter
 * database and from any downloaded filter pack. filterTypes, typeAdapters, typeViews and
 * typeRecyclerViews are read with one shared index. selectedTypeIndex marks the visible category
 * and appliedTypeIndex the one whose filter is on the preview. setCameraView must be called before
 * a pick, since picks pass the filter to the preview.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.FilterDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.FilterLoader;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.adapter.FilterListAdapter;
import com.miritix.camera.android.edit.filter.adapter.FilterTypeAdapter;
import com.miritix.camera.android.edit.filter.adapter.PlainFilterListAdapter;
import com.miritix.camera.android.edit.filter.controller.FilterController;
import com.miritix.camera.android.edit.filter.controller.FilterSelectListener;
import com.miritix.camera.android.edit.filter.control.FilterTypeSelectListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.shoot.storage.CameraMode;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.DialogUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.manager.VipManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterControlView extends FrameLayout {

    private RecyclerView filterTypeRecycler;    // 类别滤镜RecyclerView

    //滤镜里面的二级内容
    private FrameLayout dataLayout;
    private Context context;

    private DiscreteSeekBar intensitySeekBar;
    private boolean supportsIntensity;    // 当前滤镜是否支持调节

    /**
     * The filter last picked from any list; the slider writes its intensity only while
     * supportsIntensity holds.
     */
    public GPUImageFilter mFilter;

    /**
     * Category whose filter is on the preview; it differs from selectedTypeIndex while the user
     * browses another tab without picking.
     */
    private int appliedTypeIndex;
    private int selectedTypeIndex;

    /**
     * Entry 0 is the default category added in the constructor; applyFilterPack appends pack
     * categories only while that is the sole entry.
     */
    protected ArrayList<FilterCategory> filterTypes = new ArrayList<>();
    protected ArrayList<View> typeViews = new ArrayList<>();
    protected ArrayList<RecyclerView> typeRecyclerViews = new ArrayList<>();
    protected ArrayList<FilterController> typeAdapters = new ArrayList<>();

    private FilterTypeAdapter filterTypeAdapter;
    /**
     * Set only when checkInitDatasState had to wait for resources; setApplyData uses it to tell
     * that a list build is pending.
     */
    private ProgressDialog progressDialog;
    private FilterGroupData filterPack;

    /**
     * Key to apply once lists exist. It is stored by setApplyData while waiting and by
     * selectFilter.
     */
    private String filterParams;

    private CustomPreview cameraView;

    public FilterControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        /****************** Default的滤镜类型，必须是第一个 ***********************/
        FilterCategory defaultCategory = new FilterCategory(ResourceType.FILTER, -1, "LOCAL", null, -1);
        filterTypes.add(defaultCategory);
        LayoutInflater.from(context).inflate(R.layout.fitler_control_layout, this);
        // Runs after inflation because it looks up the inflated children.
        initViews();
    }

    public FilterControlView(@NonNull Context context) {
        this(context, null);
    }

    public FilterControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Builds the lists now if filter resources are ready. Otherwise it shows a progress dialog and
     * waits for dataListener, which dismisses the dialog and builds the lists.
     */
    public void checkInitDatasState() {
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER)) {
            setupFilterLists();
        } else {
            progressDialog = DialogUtil.showProgressDialog(getContext(), true, false);
            //注册资源回调
            ResourceInitManager.getInstance().register(ResourceType.FILTER, dataListener);
        }
    }

    private void initViews() {
        intensitySeekBar = (DiscreteSeekBar) findViewById(R.id.filter_seek_bar);
        filterTypeRecycler = (RecyclerView) findViewById(R.id.filter_type_recyclerview);
        dataLayout = (FrameLayout) findViewById(R.id.data_layout);
        findViewById(R.id.store).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreActvity.startActivityForResult((Activity) context, 10001, 5); //去商店界面
                // The analytics event name follows the preview's camera mode; other modes, or no
                // preview, log nothing.
                if (cameraView != null) {
                    CameraMode mode = cameraView.getCameraMode();
                    if (mode == CameraMode.PHOTO) {
                        TalkingDataTracker.onEvent(context, "PhotostoreCli");
                    } else if (mode == CameraMode.VIDEO) {
                        TalkingDataTracker.onEvent(context, "VideostoreCli");
                    } else if (mode == CameraMode.LIVE) {
                        TalkingDataTracker.onEvent(context, "LivestoreCli");
                    }
                }
            }
        });

        intensitySeekBar.setVisibility(GONE);
        intensitySeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the filter. The programmatic setProgress in syncIntensity
                // arrives with fromUser false, so it is not written back.
                if (!fromUser) {
                    return;
                }
                // Progress is divided by 100, mirroring the scaling in syncIntensity; for example,
                // 75 gives 0.75.
                float intensity = (progress * 1.0f) / 100;
                if (supportsIntensity && mFilter != null) {
                    mFilter.setIntensity(intensity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * When from is 1, the slider gets a white background if 150dp is under a quarter of the screen
     * height, else transparent. For example, on a 1920px screen the target is 480, and 150dp at
     * density 3 (450px) gives white.
     */
    public void changePreviewMode(int from) {
        if (from == 1) {
            int top = DensityUtil.dpToPx(context, 150.0f);
            int targetTop = (int) (ScreenUtil.screenHeight * 0.25f);
            if (top < targetTop) { //此时顶部没有空余区域
                intensitySeekBar.setBackgroundColor(Color.WHITE);
            } else {//此时顶部有足够空余区域
                intensitySeekBar.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            intensitySeekBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    private void setupFilterLists() {
        // Guards against building twice; filterTypeAdapter is assigned late in this method, so it
        // doubles as the built flag that hasInit reports.
        if (filterTypeAdapter != null) {
            return;
        }
        // Requests the downloaded pack; loadCallback stores it and calls applyFilterPack when it
        // arrives.
        FilterLoader.getInstance().load(ResourceType.FILTER, true, loadCallback);
        List<FilterItem> filterItems = FilterDatabase.getAllFilters();
        FilterListAdapter listAdapter = new FilterListAdapter(context, 2, filterItems, new FilterSelectListener() {
            @Override
            public void onFilterSelected(GPUImageFilter filter, int filterType, boolean isSelected) {
                // Each pick records the filter and syncs the slider. If the applied category
                // differs, it clears that category's highlight. It then moves the applied index
                // and sends the filter to the preview.
                mFilter = filter;
                syncIntensity();
                if (appliedTypeIndex != selectedTypeIndex) {
                    //清除滤镜列表选中态
                    FilterController oldController = typeAdapters.get(appliedTypeIndex);
                    oldController.clearSelection();
                    ((RecyclerView.Adapter) oldController).notifyDataSetChanged();
                }
                appliedTypeIndex = selectedTypeIndex;
                cameraView.setFilter(filter);
            }
        });
        typeAdapters.add(listAdapter);
        View view = createTypeView(listAdapter);
        view.setVisibility(INVISIBLE);
        typeViews.add(view);
        dataLayout.addView(view);

        // A pack delivered earlier is added now; applyFilterPack returns early if its categories
        // were already added.
        if (filterPack != null && filterPack.hasData()) {
            applyFilterPack(filterPack);
        }

        filterTypeAdapter = new FilterTypeAdapter(filterTypes, getContext(), new FilterTypeSelectListener() {
            @Override
            public void onTypeSelected(int index) {
                // Re-tapping the current tab does nothing; otherwise the chosen list is refreshed
                // and shown.
                if (selectedTypeIndex == index) {
                    return;
                }
                selectedTypeIndex = index;
                FilterController adapter = typeAdapters.get(selectedTypeIndex);
                ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
                showSelectedTypeView();
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterTypeRecycler.setLayoutManager(lm);
        filterTypeRecycler.setAdapter(filterTypeAdapter);
        filterTypeRecycler.setItemAnimator(null);
        showSelectedTypeView();
    }


    @SuppressWarnings("all")
    private void applyFilterPack(FilterGroupData packData) {
        // Any category beyond the default means a pack was already applied, so a second delivery
        // adds nothing.
        if (filterTypes.size() > 1) { //已经创建了packData数据
            return;
        }
        Map<FilterCategory, List<StoreItem>> dataMap = packData.getGroups();
        // Categories and lists are appended in two passes over the same map, relying on keySet and
        // values iterating in matching order so tab i pairs with list i.
        for (FilterCategory name : dataMap.keySet()) {
            filterTypes.add(name);
        }
        for (List<StoreItem> filters : dataMap.values()) {
            PlainFilterListAdapter packAdapter = new PlainFilterListAdapter(getContext(), 1, filters, new FilterSelectListener() {
                @Override
                public void onFilterSelected(GPUImageFilter filter, int filterType, boolean isSelected) {
                    mFilter = filter;
                    syncIntensity();
                    if (appliedTypeIndex != selectedTypeIndex) {
                        //清除滤镜列表选中态
                        FilterController oldController = typeAdapters.get(appliedTypeIndex);
                        oldController.clearSelection();
                        ((RecyclerView.Adapter) oldController).notifyDataSetChanged();
                    }
                    appliedTypeIndex = selectedTypeIndex;
                    cameraView.setFilter(filter);
                }
            });
            typeAdapters.add(packAdapter);
            View view = createTypeView(packAdapter);
            view.setVisibility(INVISIBLE);
            typeViews.add(view);
            dataLayout.addView(view);
        }
        // Null before setupFilterLists creates the tab adapter, which is handed filterTypes at
        // that point.
        if (filterTypeAdapter != null) {
            filterTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 只显示选中类别的列表，其他隐藏
     */
    private void showSelectedTypeView() {
        // Only toggles visibility: every list stays attached to dataLayout, and INVISIBLE keeps
        // its layout space.
        View selectedView = typeViews.get(selectedTypeIndex);
        int count = dataLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = dataLayout.getChildAt(i);
            if (view == selectedView) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View createTypeView(RecyclerView.Adapter adapter) {
        // Inflated without a parent; callers add the returned view to dataLayout themselves.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.filter_recycle_layout, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recylerview);
        // Registered here so typeRecyclerViews stays index-aligned with typeAdapters, which
        // callers append to just before.
        typeRecyclerViews.add(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        return view;
    }


    /**
     * 根据当前滤镜同步强度条
     */
    private void syncIntensity() {
        // Needs mFilter non-null; it is called only right after a pick assigns it.
        supportsIntensity = mFilter.isSupportIntensity();
        float intensity = mFilter.getIntensity();
        // Intensity is scaled by 100 and truncated; for example, 0.756 becomes 75.
        int progress = (int) (intensity * 100);
        // Arrives at the slider's listener with fromUser false, so it does not push the value back
        // into the filter.
        intensitySeekBar.setProgress(progress);
        if (supportsIntensity) {
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }

    }

    /**
     * True only when the user is not VIP and the applied category's selected item is VIP or
     * locked; with no lists built it returns false.
     */
    public boolean isUseVipResource() {
        if (typeAdapters.size() > 0) {
            boolean vipUse = false;
            FilterController resourceAdapter = typeAdapters.get(appliedTypeIndex);
            // Any adapter that is not the local FilterListAdapter is treated as a pack
            // PlainFilterListAdapter.
            if (resourceAdapter instanceof FilterListAdapter) {
                FilterItem filterItem = ((FilterListAdapter) resourceAdapter).getSelectedItem();
                if (filterItem != null && (filterItem.isVip() || filterItem.isLocked())) {
                    vipUse = true;
                }
            } else {
                StoreItem categoryItem = ((PlainFilterListAdapter) resourceAdapter).getSelectedItem();
                if (categoryItem != null && (categoryItem.isVip() || categoryItem.isLocked())) {
                    vipUse = true;
                }
            }
            if (!VipManager.isVip() && vipUse) {
                return true;
            }
        }
        return false;
    }

    public String getFilterParams() {
        // An empty string before any list exists; otherwise the applied category's selected key.
        return typeAdapters.size() > 0 ? typeAdapters.get(appliedTypeIndex).getSelectedFilterKey() : "";
    }

    /**
     * Returns to the first tab, stops listening for resource readiness, drops any pending key and
     * resets the selection in the applied category's list.
     */
    public void reSet() {
        if (filterTypeAdapter != null) {
            filterTypeAdapter.resetSelection();
            filterTypeAdapter.notifyDataSetChanged();
        }
        selectedTypeIndex = 0;
        showSelectedTypeView();
        ResourceInitManager.getInstance().unregister(ResourceType.FILTER, dataListener);
        filterParams = null;
        FilterController controller = typeAdapters.get(appliedTypeIndex);
        if (controller != null) {
            controller.resetSelection();
            ((RecyclerView.Adapter) controller).notifyDataSetChanged();
        }
    }

    public boolean hasInit() {
        return filterTypeAdapter != null;
    }

    public void setCameraView(CustomPreview cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Before the lists exist: if a progress dialog was shown, only store the key for dataListener;
     * otherwise build the lists synchronously and select right away.
     */
    public void setApplyData(String applyData) {
        if (filterTypeAdapter == null) {
            // While the filters are still importing, dataListener builds the lists and applies it.
            if (progressDialog != null) {
                filterParams = applyData;
                return;
            }
            setupFilterLists();
        }
        selectFilter(applyData, null);
    }

    /**
     * A null category, or one not in filterTypes, falls back to index 0, the default category.
     */
    @SuppressWarnings("all")
    public void selectFilter(String applyData, FilterCategory category) {
        filterParams = applyData;
        int index = 0;
        if (category != null && filterTypes.contains(category)) {
            index = filterTypes.indexOf(category);
        }
        // Switching tab clears the old tab's highlight, shows the new list and updates the tab row
        // before the key is selected.
        if (index != selectedTypeIndex) {//切换到不同类别滤镜
            //清除当前选中态
            FilterController oldAdapter = typeAdapters.get(selectedTypeIndex);
            oldAdapter.clearSelection();
            ((RecyclerView.Adapter) oldAdapter).notifyDataSetChanged();
            //切换类别
            selectedTypeIndex = index;
            showSelectedTypeView();

            //更新类别列表选中态, 并将列表滚动到指定位置
            filterTypeAdapter.setSelectedIndex(selectedTypeIndex);
            filterTypeAdapter.notifyDataSetChanged();
            // Posted so the scroll runs after this call returns, once the adapter refresh has been
            // queued.
            filterTypeRecycler.post(new Runnable() {
                @Override
                public void run() {
                    filterTypeRecycler.smoothScrollToPosition(selectedTypeIndex);
                }
            });
        }

        FilterController controller = typeAdapters.get(selectedTypeIndex);
        if (controller != null) {
            // selectByKey marks the matching item; a position of -1 from getSelectedPosition skips
            // the scroll.
            controller.selectByKey(applyData);
            final RecyclerView recyclerView = typeRecyclerViews.get(selectedTypeIndex);
            final int position = typeAdapters.get(selectedTypeIndex).getSelectedPosition();
            if (recyclerView != null && position != -1) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                });
            }
        }
    }

    /**
     * Asks every list adapter to reload its filters; does nothing when no list exists.
     */
    public void updateResource() {
        if (typeAdapters.size() > 0) {
            for (FilterController controller : typeAdapters) {
                controller.loadFilters();
            }
        }
    }

    // 资源加载回调

    private FilterLoader.FilterLoadCallback loadCallback = new FilterLoader.FilterLoadCallback() {
        @Override
        public void onLoaded(ResourceType type, FilterGroupData downloadPacks) {
            // Stored so setupFilterLists can apply a pack that arrived before it; applyFilterPack
            // ignores the call when categories were already added.
            filterPack = downloadPacks;
            applyFilterPack(filterPack);
        }
    };
    private DataStateListener dataListener = new DataStateListener() {
        @Override
        public void onDataStateChanged(ResourceType resourceType, boolean firstLoad) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Builds the lists once resources report ready; firstLoad is not consulted.
            // Only a filter given before the lists existed is pending; a later notice leaves the
            // user's choice alone.
            String pending = filterTypeAdapter == null ? filterParams : null;
            // Returns at once if already built, so repeat notices only dismiss the dialog and
            // select nothing.
            setupFilterLists();
            if (pending != null) {
                selectFilter(pending, null);
            }
        }
    };

    ///////////////////////// touch 事件 ////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so taps on the panel do not reach views beneath it.
        return true;
    }

}
