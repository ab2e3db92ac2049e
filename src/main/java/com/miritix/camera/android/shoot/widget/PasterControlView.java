/*
 * Builds the sticker panel: a scrollable TabLayout over a ViewPager whose pages are PasterListView
 * grids, with the recent tab at index 0, the downloaded tab at index 1 and then one page per
 * loaded sticker category. checkInitDatasState starts loading, either through a database query on
 * a worker thread or through FilterLoader. setPasterDatas then builds the pages and tabs a single
 * time and replays any selection queued by setNormalSelect or setApplyData. The tab listener, the
 * PasterSelectHandler callbacks and both clear actions share the selection state
 * (SELECT_VIEWPAGER, SELECT_POSITION, PASTER_NAME, applyType, applyName, selectedPaster), and
 * every chosen or cleared sticker reaches the FaceUnityListener as an EffectParam. Pages are built
 * with, and results are posted through, the activity set by setActivity, so it is needed before
 * data arrives.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.FilterLoader;
import com.miritix.camera.android.database.stickerparse.FilterLoader.FilterLoadCallback;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.shoot.adapter.PasterPagerAdapter;
import com.miritix.camera.android.shoot.storage.StickerRecentStore;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.faceunity.FaceUnityListener;
import com.miritix.camera.faceunity.effect.EffectParam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴纸主容器
 * tab设置
 * viewpager集合显示，对应listview
 */

public class PasterControlView extends FrameLayout {
    /**
     * Category ids of the two local tabs added ahead of the loaded categories; updateTabIcon
     * checks them to pick bundled icons when a category has no icon URL.
     */
    public static final int TITLE_DOWNLOAD = -10;
    public static final int TITLE_LATELY = 0;
    /**
     * Item type of the store-entry cell at the head of the downloaded list; tapping it opens the
     * store instead of applying a sticker.
     */
    public static final int STORE_MORE_TYPE = -1001;
    private FaceUnityListener faceUnityListener;
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView clearButton;
    private ProgressBar progressBar;
    private PasterPagerAdapter pagerAdapter;
    private PasterSelectHandler listSelectHandler;
    private TabSelectListener tabListener;
    private ColorMatrixColorFilter grayFilter;
    private Context context;
    private List<PasterListView> pasterListViews = new ArrayList<>();
    /**
     * Index of the tab last reported selected; it starts at 1, the downloaded tab, and clearPaster
     * sets it back to 1.
     */
    private int currentTabPosition = 1;
    Activity activity;
    private int applyType;
    private String applyName;
    private StoreItem selectedPaster;
    private int lastUnselectedTab;
    /**
     * Categories in tab order, kept index-aligned with pasterListViews and the tabs, so a tab
     * position or page index finds its category here.
     */
    private List<FilterCategory> storeTypeBeans = new ArrayList<>();
    /**
     * Page holding the current selection (default 1), the adapter position within it (-1 for none)
     * and the selected package name; PasterSelectHandler writes them and both clear paths reset
     * them.
     */
    public int SELECT_VIEWPAGER = 1;
    public int SELECT_POSITION = -1;
    public String PASTER_NAME = "";
    /**
     * Becomes true once setPasterDatas has built the pages; setApplyData selects immediately only
     * when it is true, and otherwise the request waits on pendingApply.
     */
    boolean datasLoaded = false;
    //为true时直接从数据库加载贴纸数据
    boolean datasChecked = false;
    /**
     * 数据监听
     */
    private DataStateListener stickerChangeListener = new DataStateListener() {
        @Override
        public void onDataStateChanged(ResourceType resourceType, boolean success) {
            loadPasters();
        }
    };
    /**
     * LinkedHashMap keeps insertion order, so the recent and downloaded entries come first and the
     * loaded groups follow in their own order, which fixes the local tabs at indices 0 and 1.
     */
    Map<FilterCategory, List<StoreItem>> tabDatas = new LinkedHashMap<>();

    /**
     * Receives every EffectParam; the select and clear paths call it without a null check, so it
     * has to be set before a sticker is picked or cleared.
     */
    public void setOnFUControlListener(@NonNull FaceUnityListener faceUnityListener) {
        this.faceUnityListener = faceUnityListener;
    }

    public PasterControlView(@NonNull Context context) {
        this(context, null);
    }

    public PasterControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and wires the adapter, tab listener and grey filter but creates no tabs;
     * pages appear only after setPasterDatas calls setupTabs.
     */
    public PasterControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.paster_control_layout, this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.paster_viewpager);
        clearButton = (ImageView) findViewById(R.id.clear_paster_iv);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        pagerAdapter = new PasterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabListener = new TabSelectListener();
        listSelectHandler = new PasterSelectHandler();
        // A saturation of zero turns the matrix into the greyscale filter applied to unselected
        // network icons.
        ColorMatrix matrix = new ColorMatrix();
        //去色处理
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);

    }


    /**
     * 设置tab，viewpager布局
     */
    private void setupTabs() {
        // Gives the already built pages to the adapter and links the tabs, then sets an ImageView
        // with the unselected icon on each tab by index, which relies on storeTypeBeans matching
        // the page order.
        pagerAdapter.setViews(pasterListViews);
        tabLayout.setupWithViewPager(viewPager);
        //自定义tab
        for (int i = 0; i < storeTypeBeans.size(); i++) {
            ImageView imageView = new ImageView(context);
            updateTabIcon(storeTypeBeans.get(i), false, imageView);
            if (tabLayout != null && tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(imageView);
            }

        }
        //tab状态改变监听
        tabLayout.addOnTabSelectedListener(tabListener);

        // Resets every selection field to its default, clears the highlight in every page and
        // sends an effect named "none" to remove the current sticker; unlike clearPaster it does
        // not reselect a tab afterwards.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SELECT_POSITION = -1;
                SELECT_VIEWPAGER = 1;
                PASTER_NAME = "";
                applyType = -1;
                applyName = "";
                selectedPaster = null;

                for (PasterListView listView : pasterListViews) {
                    listView.clearPaster();
                }
                EffectParam effectParams = new EffectParam("none", 0, "none", 6, 0, 0);
                faceUnityListener.applyEffect(effectParams);
            }
        });


    }

    /**
     * 最近使用和下载后，对贴纸列表更新
     */
    public void refleshDatas(String paster, boolean addsb) {

        // Only an add (addsb true) reaches the pages: a recent or downloaded page removes the
        // named item, any other page marks it not downloaded, and the local pages then
        // re-highlight PASTER_NAME.
        if (addsb && pasterListViews != null && pasterListViews.size() > 0) {
            for (PasterListView listView : pasterListViews) {
                listView.updatePaster(paster, addsb, PASTER_NAME);

            }
        } else if (!addsb && pasterListViews != null) {
            pasterListViews.size();
        }


    }

    /**
     * Switches tab icons between their selected and unselected looks and refreshes the local pages
     * as the user moves between tabs.
     */
    class TabSelectListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The position is stored first, because the handler later compares it with
            // TITLE_LATELY to decide whether to record a recent sticker.
            currentTabPosition = tab.getPosition();
            ImageView imageView = (ImageView) tab.getCustomView();
            if (imageView != null) {
                PasterListView currentView = pasterListViews.get(currentTabPosition);
                FilterCategory storeTypeBean = currentView.getStoreTypeBean();
                updateTabIcon(storeTypeBean, true, imageView);
                if (activity != null) {
                    currentView.setViewList(pasterListViews);
                    // The recent tab reloads from the recent store on each visit, and it reapplies
                    // the selection only if the selection lives on that tab.
                    if (currentTabPosition == 0) {
                        currentView.initData(activity, 0);
                        if (currentTabPosition == SELECT_VIEWPAGER) {
                            currentView.setSelectPaster(PASTER_NAME);
                        }

                    }
                    // The downloaded tab is not reloaded here; its adapter only re-highlights
                    // PASTER_NAME when the selection belongs to it.
                    if (currentTabPosition == 1 && currentTabPosition == SELECT_VIEWPAGER) {
                        //贴纸适配器更新，伪选中
                        currentView.getAdapter().selectByName(PASTER_NAME);

                    }
                }


            }


        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {


            // Greys the icon of the tab being left; the size check skips a tab that has no
            // matching page.
            lastUnselectedTab = tab.getPosition();
            ImageView imageView = (ImageView) tab.getCustomView();
            if (imageView != null && pasterListViews.size() > lastUnselectedTab) {

                PasterListView unSelectView = pasterListViews.get(lastUnselectedTab);
                FilterCategory storeTypeBean = unSelectView.getStoreTypeBean();
                updateTabIcon(storeTypeBean, false, imageView);


            }

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * 更新tab图标
     * 最近使用和下载tab使用本地图标，其余tab加载网络图标
     */
    private void updateTabIcon(FilterCategory storeTypeBean, boolean selected, ImageView imageView) {
        // Categories without an icon URL are the local tabs and get a bundled light or grey icon
        // by id, while any other id without a URL leaves the image unchanged. With a URL, Glide
        // loads the image, the grey filter marks it unselected, and a new default ColorFilter
        // replaces it when selected.
        if (storeTypeBean != null) {
            if (storeTypeBean.getIconUrl() == null) {
                if (storeTypeBean.getCategoryId() == TITLE_LATELY) {
                    if (selected) {
                        imageView.setImageResource(R.mipmap.lately_light_icon);
                    } else {
                        imageView.setImageResource(R.mipmap.lately_gray_icon);

                    }
                } else if (storeTypeBean.getCategoryId() == TITLE_DOWNLOAD) {
                    if (selected) {
                        imageView.setImageResource(R.mipmap.title_download_laight_icon);
                    } else {
                        imageView.setImageResource(R.mipmap.title_download_gray_icon);

                    }
                }
            } else {
                //图片地址网络加载
                com.bumptech.glide.Glide.with(CameraApp.getApplication()).load(storeTypeBean.getIconUrl()).into(imageView);
                if (!selected) {
                    imageView.setColorFilter(grayFilter);
                } else {
                    imageView.setColorFilter(new ColorFilter());
                }

            }

        }

    }


    /**
     * 记载检查资源文件
     */
    public void checkInitDatasState(boolean success) {
        // Records whether data should come from the database, then starts a load only while no
        // pages exist: immediately if sticker resources are ready, otherwise when the resource
        // manager calls the registered listener. If pages already exist it only stores the flag.
        datasChecked = success;

        if (pasterListViews.size() == 0) {
            datasLoaded = false;
            if (ResourceInitManager.getInstance().isResourceReady(ResourceType.AR_STICKER)) {
                loadPasters();
                return;
            }
            ResourceInitManager.getInstance().register(ResourceType.AR_STICKER, stickerChangeListener);
        }
    }

    /**
     * 贴纸数据显示
     */
    private synchronized void loadPasters() {
        // Both branches end in setPasterDatas: datasChecked true queries the stored sticker items,
        // and false has FilterLoader parse the resources.
        if (datasChecked) {
            //异步加载查询数据库数据集合
            loadPastersAsync();
        } else {
            //异步解析资源数据
            FilterLoader.getInstance().load(ResourceType.AR_STICKER, true, resourceCallback);
        }
    }


    /**
     * Runs the query and the grouping on a pool thread and posts the result to the UI thread; if
     * no activity is set, the result is dropped.
     */
    private void loadPastersAsync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                //查询数据库后解析为分组数据
                List<StoreItem> storeItems = ResourceDatabase.getInstance(getContext()).getStoreDao().findByType(ResourceType.AR_STICKER);
                final FilterGroupData items = FilterLoader.getInstance().parse(ResourceType.AR_STICKER, storeItems);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            setPasterDatas(items);
                        }
                    });
                }

            }
        });
    }

    /**
     * Passes the parsed groups straight to setPasterDatas without a thread switch.
     */
    private FilterLoadCallback resourceCallback = new FilterLoadCallback() {
        //使用多选组类
        @Override
        public void onLoaded(ResourceType resourceType, FilterGroupData filterGroupData) {
            //资源类数据解析加载完成
            setPasterDatas(filterGroupData);
        }
    };

    /**
     * Bound to the looper of the thread that creates the view; it carries the delayed reselection
     * posts, which destory removes.
     */
    Handler handler = new Handler();

    /**
     * 异步获取数据后，生成各tab子页界面
     */
    private void setPasterDatas(FilterGroupData filterGroupData) {
        // Builds pages only when none exist, so a later load result is ignored until
        // updateResource clears the lists. For example, three loaded groups give five tabs: recent
        // at 0, downloaded at 1 and the groups at 2 to 4.
        if (pasterListViews.size() == 0) {
            //多选组类的map数据结构
            Map<FilterCategory, List<StoreItem>> linkedHashMap = filterGroupData.getGroups();
            //附加多选组map（手动添加显示tab）
            FilterCategory latelyType = new FilterCategory(ResourceType.AR_STICKER, TITLE_LATELY, "lately", null, 0);
            FilterCategory downloadType = new FilterCategory(ResourceType.AR_STICKER, TITLE_DOWNLOAD, "sownload", null, 0);
            tabDatas.put(latelyType, new ArrayList<StoreItem>());
            tabDatas.put(downloadType, new ArrayList<StoreItem>());
            tabDatas.putAll(linkedHashMap);
            for (FilterCategory typeBean : tabDatas.keySet()) {
                if (typeBean != null) {
                    List<StoreItem> dataList = tabDatas.get(typeBean);
                    //列表末尾追加5个占位项
                    dataList.add(new StoreItem());
                    dataList.add(new StoreItem());
                    dataList.add(new StoreItem());
                    dataList.add(new StoreItem());
                    dataList.add(new StoreItem());
                    // A page's position is its index in pasterListViews, and it reports that index
                    // back as viewPoaition on each tap, so pages, tabs and storeTypeBeans share
                    // one index.
                    pasterListViews.add(new PasterListView(activity, pasterListViews.size(), typeBean, dataList, listSelectHandler));
                    storeTypeBeans.add(typeBean);
                }

            }
            // With tabs in place, the deferred requests replay in order: first the default
            // selection, which is pending from construction, then any setApplyData request, so an
            // applied sticker overrides the default.
            setupTabs();
            progressBar.setVisibility(GONE);
            datasLoaded = true;
            if (normalSelectPending) {
                setNormalSelect();
            }
            if (pendingApply) {
                Logger.debug("TAG", "--------------setPasterDatas:" + applyName);
                selectPasterTab(applyType, applyName);
            }
        }
    }

    /**
     * 重置清空按键
     */
    public void clearPaster() {
        // Removes the effect and the highlight on the current page only, resets the selection to
        // tab 1 with no position, and after 500 ms reselects that tab through setNormalSelect. Any
        // exception is caught and printed.
        try {
            if (pasterListViews != null && pasterListViews.size() > currentTabPosition) {
                EffectParam effectParams = new EffectParam("none", 0, "none", 6, 0, 0);
                faceUnityListener.applyEffect(effectParams);
                pasterListViews.get(currentTabPosition).clearPaster();
            }
            currentTabPosition = 1;
            SELECT_POSITION = -1;
            SELECT_VIEWPAGER = 1;
            PASTER_NAME = "";
            applyType = -1;
            applyName = "";
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNormalSelect();
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the request and marks it pending; if pages exist it is applied now, otherwise
     * setPasterDatas applies it once they are built.
     */
    public void setApplyData(int type, String name) {
        applyType = type;
        applyName = name;
        pendingApply = true;
        if (datasLoaded) {
            //tab数据加载后
            selectPasterTab(applyType, applyName);
        }

    }

    //获取已下载贴纸资源
    public void setApplyDownLoadPaster(int applyType, String applyName) {
        // Always targets the downloaded page at index 1 and records TITLE_DOWNLOAD as the type.
        // Resetting the page's marks before initData makes setSelectPaster queue the name until
        // the reload finishes. With fewer than two pages only the name is stored.
        this.applyType = TITLE_DOWNLOAD;
        this.applyName = applyName;
        if (pasterListViews == null || pasterListViews.size() <= 1) {
            return;
        }
        PasterListView listView = pasterListViews.get(1);
        listView.reSetMarks();
        listView.initData(activity, TITLE_DOWNLOAD);
        listView.setSelectPaster(applyName);

    }

    boolean pendingApply = false;
    /**
     * Starts true so that the first setPasterDatas applies the default selection.
     */
    boolean normalSelectPending = true;

    /**
     * 无贴纸选择状态(重置和退出相机再打开)
     * tab、listtab选择
     * 伪选中
     */
    public void setNormalSelect() {
        // Selects tab SELECT_VIEWPAGER, lights its icon and sets its adapter position. With no
        // tabs yet the request stays pending for setPasterDatas. On page 1 the position is set
        // again 300 ms later.
        if (tabLayout != null) {
            //防止无贴纸资源数据是无图标选中
            if (tabLayout.getTabCount() > 0) {
                normalSelectPending = false;
            } else {
                normalSelectPending = true;
            }

            if (tabLayout.getTabAt(SELECT_VIEWPAGER) != null) {
                tabLayout.addOnTabSelectedListener(tabListener);

                tabLayout.getTabAt(SELECT_VIEWPAGER).select();

                if (storeTypeBeans.size() > SELECT_VIEWPAGER) {
                    ImageView imageView = (ImageView) tabLayout.getTabAt(SELECT_VIEWPAGER).getCustomView();
                    updateTabIcon(storeTypeBeans.get(SELECT_VIEWPAGER), true, imageView);
                }
                final PasterListView listView = pasterListViews.get(SELECT_VIEWPAGER);
                listView.getAdapter().setSelectedPosition(SELECT_POSITION);


                if (SELECT_VIEWPAGER == 1) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.getAdapter().setSelectedPosition(SELECT_POSITION);
                        }
                    }, 300);
                }


            }
        } else {
            normalSelectPending = true;
        }
    }

    /**
     * Clears the pending flag, then for each category whose id equals applyType selects its tab,
     * lights its icon and asks its page to select the name. For example, applyType TITLE_DOWNLOAD
     * (-10) matches index 1, and that page defers the name if its data is still loading.
     */
    private void selectPasterTab(int applyType, String applyName) {
        pendingApply = false;
        if (storeTypeBeans != null && storeTypeBeans.size() > 0) {

            for (int j = 0; j < storeTypeBeans.size(); j++) {

                if (storeTypeBeans.get(j).getCategoryId() == applyType) {

                    if (tabLayout.getTabAt(j) != null) {
                        tabLayout.getTabAt(j).select();
                        ImageView imageView = (ImageView) tabLayout.getTabAt(j).getCustomView();
                        updateTabIcon(storeTypeBeans.get(j), true, imageView);
                    }
                    if (pasterListViews != null && pasterListViews.size() > j) {
                        //贴纸设置
                        PasterListView listView = pasterListViews.get(j);
                        if (listView != null) {
                            listView.setSelectPaster(applyName);
                        }
                    }


                }
            }
        }
    }

    public boolean isUseVipResource() {

        // True only when a sticker is selected, the user is not VIP, and that sticker is VIP or
        // paid; selectedPaster is set in onPasterSelected and nulled by the clear button.
        return selectedPaster != null && !VipManager.isVip() && (selectedPaster.isVip() || selectedPaster.isCharge());

    }

    /**
     * 资源更新后清空并重新加载贴纸数据
     */
    public synchronized void updateResource() {
        // On the UI thread it drops all categories, pages and tabs, shows the spinner, restarts
        // loading from the database and re-queues the last applied sticker. The clearing comes
        // first because checkInitDatasState and setPasterDatas act only when no pages exist; with
        // no activity set, nothing happens.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeTypeBeans.clear();
                    pasterListViews.clear();
                    tabDatas.clear();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.removeAllViews();
                    tabLayout.removeAllTabs();
                    progressBar.setVisibility(VISIBLE);
                    checkInitDatasState(true);
                    setApplyData(applyType, applyName);
                }
            });
        }
    }


    /**
     * Receives taps, downloads and position changes from every page; each page passes its own
     * index as viewPoaition.
     */
    class PasterSelectHandler implements PasterSelectListener {

        @Override
        public void onPasterSelected(StoreItem bean, int position, int viewPoaition) {
            //商店入口项
            if (bean.getItemType() == STORE_MORE_TYPE) {
                //跳转到贴纸商店
                StoreActvity.startActivityForResult((Activity) context, 10005, 4);
                return;
            }
            // A pick in another page clears the highlight in the page that held the old selection,
            // so only one page shows a selection.
            if (pasterListViews != null && viewPoaition != SELECT_VIEWPAGER) {
                PasterListView pasterListView = pasterListViews.get(SELECT_VIEWPAGER);
                //其他tab去选中
                pasterListView.getAdapter().setSelectedPosition(-1);

            }
            SELECT_VIEWPAGER = viewPoaition;
            SELECT_POSITION = position;
            PASTER_NAME = bean.getPackageName();
            selectedPaster = bean;
            // applyType becomes the category id of the page the tap came from, looked up by index
            // in storeTypeBeans.
            applyType = storeTypeBeans.get(viewPoaition).getCategoryId();
            applyName = bean.getPackageName();
            ArStickerBean arStickerBean = (ArStickerBean) bean.getAttachedResource();
            // An item with no attached sticker stops here after the selection state has been
            // updated, so no effect is sent.
            if (arStickerBean == null) {
                return;
            }
            EffectParam effectParams = new EffectParam(arStickerBean.getName(), 0, arStickerBean.getLocalPath(), 4, 1, 0);
            faceUnityListener.applyEffect(effectParams);

            //保存最近使用
            if (currentTabPosition != TITLE_LATELY) {
                // Picks made while the recent tab is current are not recorded again; the package
                // name is passed for both arguments.
                StickerRecentStore.getInstance().addRecentSticker(arStickerBean.getPackageName(), arStickerBean.getPackageName());
            }
        }

        @Override
        public void onPasterDownloaded(StoreItem bean) {
            // Reloads the downloaded page (index 1) in full and marks the package as downloaded in
            // every page except the recent one (index 0).
            if (bean == null || bean.getPackageName() == null) {
                return;
            }
            for (int i = 0; i < pasterListViews.size(); i++) {
                if (i == 1) {
                    //刷新下载列表全部数据
                    pasterListViews.get(i).initData(activity, TITLE_DOWNLOAD);
                }
                if (i != 0) {
                    pasterListViews.get(i).updatePaster(bean.getPackageName(), false, PASTER_NAME);
                }

            }
        }

        @Override
        public void onPositionChanged(int postion) {
            SELECT_POSITION = postion;
        }
    }


    /**
     * 销毁注销数据监听
     */
    public void destory() {
        // Cancels pending delayed reselections and unregisters the resource listener, so neither
        // can act on the panel after it is torn down.
        handler.removeCallbacksAndMessages(null);
        ResourceInitManager.getInstance().unregister(ResourceType.AR_STICKER, stickerChangeListener);

    }

    /**
     * Callbacks from a page to the panel; a tap reports the item, its adapter position and the
     * index of the page.
     */
    public interface PasterSelectListener {
        void onPositionChanged(int postion);

        void onPasterDownloaded(StoreItem bean);

        void onPasterSelected(StoreItem bean, int postion, int viewPoaition);
    }
}
