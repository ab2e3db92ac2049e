/*
 * Drives the home screen: it sizes and wires the feature tiles, runs a cycling banner and a
 * two-column grid of store items, and routes taps to gallery, store, wallpaper, settings,
 * subscription and camera screens. Banner data arrives through onBannerLoaded after initView
 * starts a request, and store data arrives through flowLoadCallback after lazyInit, falling back
 * to a cached or bundled JSON string. The grid is built by setupHotList only once both the view
 * and hotList exist, so whichever of initView and the flow callback runs second builds it. Option
 * changes reach the grid header and adapter through stateListeners, and the stopped flag ties
 * banner rolling to onStart and onStop. Preference counters decide when a subscription dialog or a
 * country dialog appears.
 */
package com.miritix.camera.android.main.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.database.filter.FilterManager;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.StickerJsonParser;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.base.HomeStateListener;
import com.miritix.camera.android.main.bean.MarkConfigBean;
import com.miritix.camera.android.main.data.Bannerbean;
import com.miritix.camera.android.main.home.HomeFlowAdapter;
import com.miritix.camera.android.main.view.CycleViewPager;
import com.miritix.camera.android.main.view.HomeBannerHeaderView;
import com.miritix.camera.android.main.view.HotItemDecoration;
import com.miritix.camera.android.livewallpaper.view.ChooseWallpaperDialog;
import com.miritix.camera.android.push.PushNotificationManager;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.setting.dialog.CountryDialog;
import com.miritix.camera.android.shoot.fragment.BaseFragment;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.detail.StickerDetailActivity;
import com.miritix.camera.android.store.http.FlowLoadCallback;
import com.miritix.camera.android.store.http.GridSpanSizeLookup;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.ResourceTypeResolver.StickerPermission;
import com.miritix.camera.android.store.http.StickerApplyDialog;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.subscribe.SubscribeDialog;
import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.ui.HomeAdView;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.faceunity.util.FaceUnityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import mobi.melvono.ContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every tile, as the store action handler whose applyStoreItem
 * the ad view's listener calls, and as the receiver of option changes that it relays to the grid.
 * It passes itself to the banner request, the grid adapter and the header view.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeStateListener,StoreActionListener{
    private RelativeLayout effectLayout, artFilterLayout, editLayout, collageLayout, beautyLayout, cutoutLayout, timeMachineLayout;
    private ImageView flowImage,effectsImage;
    private RecyclerView hotRecycler;
    private ArrayList<Integer> idList = new ArrayList<>();
    private CycleViewPager bannerPager;
    /**
     * Set only by onBannerLoaded. onStart and onStop roll or stop the pager only while this holds
     * at least one entry, so before banner data arrives they leave the pager alone.
     */
    private ArrayList<Bannerbean.DataBean> banners;
    private HomeAdView adView;

    private RelativeLayout viewPagerLayout;
    private LinearLayout bannerPointLayout;
    /**
     * Passed to the grid adapter when setupHotList builds it. onFlowLoaded appends each load's
     * non-featured items here before it calls setupHotList, so the adapter starts out with them.
     */
    private ArrayList<StoreItem> flowItems = new ArrayList<>();
    /**
     * Null until the first flow load. initView treats a non-null value as a sign that data arrived
     * before the view existed. After a load it holds the hot groups copied in by setHotItems, and
     * it feeds the grid header.
     */
    private ArrayList<StoreItem> hotList;
    /**
     * Height-to-width ratio shared by every tile helper. A tile 465 px wide gets a height of
     * (int)(465 × 0.585443) = (int) 272.23 = 272 px.
     */
    private final float aspectRatio=0.585443f;
    /**
     * Created only when setupHotList gets a non-empty list. Its being non-null is what turns on
     * the span lookup, so the header row can span both grid columns.
     */
    private HomeBannerHeaderView bannerHeaderView;
    /**
     * setupHotList adds the header first and then the adapter, so onOptionChanged notifies them in
     * that order. This class only adds entries and never removes them.
     */
    protected ArrayList<StateChangeListener> stateListeners = new ArrayList<>();
    /**
     * Handles the version-change half of the country dialog schedule. noThanksTime holds the
     * version string that showCountryDialogIfNeeded saved, and the no-use counter advances here
     * when that saved string no longer matches the current getVersion() result.
     */
    @Override
    public void initData() {
        boolean noThanksMarked = AppPrefs.isNoThanksMarked();
        String noThanksTime = AppPrefs.getNoThanksTime();

        // Example: the flag is marked and the saved string differs from the current version, so a
        // counter of 1 becomes 2. That is the value at which showCountryDialogIfNeeded shows the
        // country dialog. A matching version, a null time or an unmarked flag leaves the counter
        // as it is.
        if (noThanksMarked && noThanksTime != null && !noThanksTime.equals(FaceUnityUtil.getVersion())) {
            int nouseCount = AppPrefs.getNoUseCount();
            AppPrefs.setNoUseCount(nouseCount + 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_test;
    }

    /**
     * Binds every tile and makes this fragment their click listener. It then sizes each tile from
     * the screen width and finally requests banner data. The steps must run in this order, since
     * the layout helpers read fields assigned here.
     */
    @Override
    protected void initView() {
        bannerPager = (CycleViewPager) rootView.findViewById(R.id.viewpager);
        bannerPointLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        adView = (HomeAdView) rootView.findViewById(R.id.ad_layout);
        adView.setActivity(getBaseActivity());
        // Applies from the ad view take the same path as applies from the grid, through
        // applyStoreItem.
        adView.setOnApplyClickListener(new HomeAdView.OnApplyClickListener() {
            @Override
            public void onApplyClick(StoreItem item) {
                applyStoreItem(item);
            }
        });
        // A camera tap ends in HomeActivity.checkCameraPermissons. onClick looks up the view id to
        // dispatch it.
        View cameraBtn = rootView.findViewById(R.id.iv_home_camera);
        cameraBtn.setOnClickListener(this);

        viewPagerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_view_pager);
        // The pager container gets a fixed height taken from the screen height rather than from
        // its content.
        layoutFullWidthView(viewPagerLayout);
        effectsImage = (ImageView) rootView.findViewById(R.id.effects_rid);
        effectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_effect);
        effectLayout.setOnClickListener(this);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.rl_edit);
        View subscribeImageView = rootView.findViewById(R.id.iv_crown);
        subscribeImageView.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        collageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cololage);
        collageLayout.setOnClickListener(this);
        beautyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_beauty);
        beautyLayout.setOnClickListener(this);
        flowImage = (ImageView) rootView.findViewById(R.id.iv_flow);

        View settingBtn = rootView.findViewById(R.id.iv_main_setting);
        settingBtn.setOnClickListener(this);

        RelativeLayout flow = (RelativeLayout) rootView.findViewById(R.id.rl_flow);
        flow.setOnClickListener(this);
        RelativeLayout gallery = (RelativeLayout) rootView.findViewById(R.id.rl_gallery);
        gallery.setOnClickListener(this);
        timeMachineLayout = (RelativeLayout) rootView.findViewById(R.id.timemachine_layout);
        cutoutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cutout);
        cutoutLayout.setOnClickListener(this);
        timeMachineLayout.setOnClickListener(this);
        artFilterLayout = (RelativeLayout) rootView.findViewById(R.id.rl_artfilter);
        artFilterLayout.setOnClickListener(this);

        hotRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_hot);
        hotRecycler.setFocusable(false);
        // Flow data can arrive before the view exists. In that case setupHotList returned early
        // because hotRecycler was still null, so the grid is built here instead. The adapter check
        // stops a grid that is already built from being set up a second time.
        if (hotList != null && hotRecycler.getAdapter() == null) {
            setupHotList(hotList);
        }
        // Every tile gets the same computed size, and the helpers differ only in the params class
        // and margins: 25 dp top, none, 10 dp left, 5 dp top plus 10 dp left, or 5 dp top. Each
        // helper builds either RelativeLayout or LinearLayout params, so a tile moved to another
        // parent type needs the matching helper.
        layoutCenteredView(effectLayout);
        layoutGridItem(artFilterLayout);
        layoutCenteredView(cutoutLayout);
        layoutLeftMarginView(timeMachineLayout);
        layoutLeftMarginView(beautyLayout);
        layoutLeftItem(editLayout);
        layoutFlowGif(collageLayout);
        layoutTopItem(flow);
        layoutFlowGif(gallery);
        // The request gets only a weak reference, so it does not by itself keep the fragment
        // reachable once the fragment is gone.
        Bannerbean.loadUrl(new WeakReference<>(this));
    }

    /**
     * Decides whether to show the subscription dialog on this check. It returns true only when the
     * dialog was actually shown. VIP users always get false and no preference is written for them.
     */
    public boolean showSubscribeDialog(DialogInterface.OnDismissListener onDismissListener) {
        // The keys work together as follows. sub_count counts shows. sub_inv_count counts checks
        // skipped since the last show. getInterval_count is how many skips must pass between
        // shows. getTotal_count caps the number of shows. Every key defaults to 0.
        int intervalInfo = PrefsUtil.getInt(getBaseActivity(), "sub_count", 0);
        int lastInterval = PrefsUtil.getInt(getBaseActivity(), "sub_inv_count", 0);
        // Both branches below set this flag to true. So once a non-VIP call gets past the check,
        // every later call returns false until the flag reads false again.
        boolean mustShow = PrefsUtil.getBoolean(getBaseActivity(), "frist_subs_show", false);
        int maxIntInfo = PrefsUtil.getInt(getBaseActivity(), "getInterval_count", 0);
        int maxGetVal = PrefsUtil.getInt(getBaseActivity(), "getTotal_count", 0);
        Logger.debug("TAG", "---------isShowSubDialog:"+intervalInfo+"-------subInvCount:"+lastInterval+"------interval_count:"+maxIntInfo+"------total_count:"+maxGetVal);
        // With every key at its default of 0, the sub_count == 0 case shows the dialog on the
        // first non-VIP call, whatever the limits are.
        if (!VipManager.isVip() && !mustShow) {
            // show when never shown yet, or when enough checks were skipped and the total limit is not reached
            if ((intervalInfo < maxGetVal && !VipManager.isVip() && lastInterval >= maxIntInfo)
                    || intervalInfo == 0) {
                // Example: getInterval_count is 2, getTotal_count is 3, sub_count is 1 and
                // sub_inv_count is 2. Then 1 < 3 and 2 >= 2, so sub_inv_count resets to 0 and
                // sub_count becomes 2. If sub_inv_count were 1 instead, the else branch would
                // raise it to 2 and return false.
                PrefsUtil.putInt(getBaseActivity(),"sub_inv_count", 0);
                PrefsUtil.putInt(getBaseActivity(),"sub_count", intervalInfo + 1);
                PrefsUtil.putBoolean(getBaseActivity(),"frist_subs_show", true);
                // The dialog is built once and kept in subscribeDialog for reuse. Only the dismiss
                // listener passed on the call that builds it is attached.
                if (subscribeDialog == null) {
                    subscribeDialog = new SubscribeDialog(getBaseActivity());
                    subscribeDialog.setOnDismissListener(onDismissListener);
                }
                // The counters are already updated at this point. So a finishing activity uses up
                // a show without displaying anything, and the method falls through to return
                // false.
                if (!getBaseActivity().isFinishing()) {
                    subscribeDialog.show();
                    return true;
                }
            } else {
                PrefsUtil.putBoolean(getBaseActivity(),"frist_subs_show", true);
                PrefsUtil.putInt(getBaseActivity(),"sub_inv_count", lastInterval + 1);
            }
        }
        // Reached for VIP users, when the flag is already set, after a skipped check, or when the
        // activity was finishing.
        return false;
    }

    /**
     * Null until showSubscribeDialog first decides to show, so getSubscribeDialog returns null
     * before then.
     */
    private SubscribeDialog subscribeDialog;
    public SubscribeDialog getSubscribeDialog() {
        return subscribeDialog;
    }
    /**
     * The view spans the full width, and its height is the screen height times 0.8333333, cut to
     * an int. A 1920 px screen gives (int) 1599.99994 = 1599 px. It uses RelativeLayout params.
     */
    private void layoutFullWidthView(View view ){
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtil.screenHeight*0.8333333f));
        view.setLayoutParams(layoutParams);
    }
    /**
     * Two tiles share a row. 50 dp comes off the screen width and the rest is halved. On a 1080 px
     * screen where 50 dp is 150 px, width = (1080 − 150) / 2 = 465 and height = 272, and integer
     * division drops any odd pixel. It also adds a 5 dp top margin and uses LinearLayout params.
     */
    private void layoutTopItem(RelativeLayout imageView ){
        int dp = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        int width = (ScreenUtil.screenWidth - dp) / 2;
        int height = (int) (width*aspectRatio);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                width,
                height);
        layoutParams.topMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 5f) ;
        imageView.setLayoutParams(layoutParams);
    }
    /**
     * Same size and 5 dp top margin as layoutTopItem, plus a 10 dp left margin.
     */
    private void layoutLeftItem(RelativeLayout imageView ){
        int dp = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        int width = (ScreenUtil.screenWidth - dp) / 2;
        int height = (int) (width*aspectRatio);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                width,
                height);
        layoutParams.topMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 5f) ;
        layoutParams.leftMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 10f) ;
        imageView.setLayoutParams(layoutParams);
    }
    /**
     * Returns 0 for null as well as for an empty list, so setupBanner can size the indicator row
     * without its own null check.
     */
    public static int countOf(List list){
        if(list!=null && list.size() >0){
            return list.size();
        }
        return 0;
    }
    /**
     * Creates one indicator point per banner in bannerPointLayout. It then hands the list to the
     * pager along with a binder that fills each page and opens its target on click.
     */
    private void setupBanner(ArrayList<Bannerbean.DataBean> list) {
        bannerPager.addPoints(getBaseActivity(), R.drawable.bg_pointer1, bannerPointLayout, countOf(list));
        bannerPager.setImages(getBaseActivity(), list, R.layout.item_cycle_pager, new CycleViewPager.CycleItemListener() {
            @Override
            public void bindView(View view, final int position) {
                ImageView bannerView = (ImageView) view.findViewById(R.id.iv_img);
                // Glide loads the bound banner's preview string into iv_img. getPreview must not
                // return null, since contains is called on it first.
                if (!list.get(position).getPreview().contains("http")) {
                    String previewUrl = list.get(position).getPreview();
                    Glide.with(getBaseActivity()).load(previewUrl).into(bannerView);
                }
                else {
                    Glide.with(getBaseActivity()).load(list.get(position).getPreview()).into(bannerView);
                }
            }

            @Override
            public void onItemClick(int position) {
                // The bounds check skips a position past the end of the list. A valid click opens
                // that banner's param target with HomeActivity.RESTART_REQUEST_CODE, so the result
                // comes back under the same code as the tile launches.
                if (position < list.size())
                    PushNotificationManager.getInstance().openTargetForResult(getBaseActivity(), list.get(position).getParam(), HomeActivity.RESTART_REQUEST_CODE);
            }

            @Override
            public void onPageChanged(int position) {
            }
        }, 6);
        // If the fragment stopped before banner data arrived, rolling waits. onStart restarts it
        // once banners is non-empty.
        if (!stopped)
            bannerPager.startRoll(3000L);
    }
    /**
     * onStart clears this flag and onStop sets it. setupBanner reads it so that a banner load
     * arriving while stopped does not start rolling.
     */
    boolean stopped = false;
    /**
     * Resumes rolling only when the pager exists and banners has data. Otherwise setupBanner
     * starts the roll later, when data arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        if (bannerPager != null) {
            if (banners != null && banners.size() > 0)
                bannerPager.startRoll(3000L);
        }
    }

        /**
         * Mirrors onStart: it sets stopped first, so a banner load arriving after this point does
         * not roll, and then it halts a pager that is already rolling.
         */
        @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (bannerPager != null) {
            if (banners != null && banners.size() > 0)
                bannerPager.stopRoll();
        }
    }


    /**
     * False until the first markUnselected and never reset afterwards. So every markSelected after
     * the first unselect runs the country dialog check.
     */
    boolean needsRefresh = false;
    /**
     * Same tile size as the other helpers, built as RelativeLayout params with a 25 dp top margin
     * and no horizontal margin.
     */
    private void layoutCenteredView(View view){
        int dp = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        int width = (ScreenUtil.screenWidth - dp) / 2;
        int height = (int) (width*aspectRatio);
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(
                width,height);
        layoutParams.topMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 25f) ;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same tile size, as LinearLayout params with a 10 dp left margin and no top margin.
     */
    private void layoutLeftMarginView(View view) {
        int dp = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        int width = (ScreenUtil.screenWidth - dp) / 2;
        int height = (int) (width*aspectRatio);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                width,height);
        layoutParams.leftMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 10f);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same tile size as LinearLayout params, with no margins at all.
     */
    private void layoutGridItem(View view) {
        int dp = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        int width = (ScreenUtil.screenWidth - dp) / 2;
        int height = (int) (width*aspectRatio);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                width,height);
        view.setLayoutParams(layoutParams);

    }

    /**
     * Sizes the given view like the other tiles. It then loads the icon_flow_gif resource into the
     * flowImage field with rounded corners.
     */
    private void layoutFlowGif(View view) {
        int dp = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        int width = (ScreenUtil.screenWidth - dp) / 2;
        int height = (int) (width*aspectRatio);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                width,height);
        view.setLayoutParams(layoutParams);

        // RoundedCorners takes its radius in pixels, so the 5 dp radius is converted first.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5f)));
        Glide.with(getBaseActivity()).load(R.mipmap.icon_flow_gif).apply(requestOptions).into(flowImage);
    }

    /**
     * Builds the grid adapter, an optional header and a two-column layout manager, and registers
     * both header and adapter for option changes. It depends on flowItems already being filled by
     * onFlowLoaded.
     */
    private void setupHotList(ArrayList<StoreItem> storeItems) {
        // Called from onFlowLoaded, possibly before initView has run. Returning here leaves
        // hotList in place for initView to pass in later.
        if (hotRecycler == null) return;

        HomeFlowAdapter adapter = new HomeFlowAdapter(getBaseActivity(),this.flowItems, this);
        // A header holding the given items is added only when the list is non-empty. It joins
        // stateListeners ahead of the adapter.
        if(storeItems.size()>0){
            bannerHeaderView = new HomeBannerHeaderView(getBaseActivity(),this);
            bannerHeaderView.setData(storeItems);
            adapter.setHeaderView(bannerHeaderView);
            stateListeners.add(bannerHeaderView);
        }
        // Two columns, vertical, not reversed. The span lookup is set only when a header exists.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseActivity(), 2, GridLayoutManager.VERTICAL, false);
        if(bannerHeaderView!=null)
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(gridLayoutManager));

        hotRecycler.setLayoutManager(gridLayoutManager);
        // The decoration is told whether a header row is present, so it can treat the first row
        // differently.
        hotRecycler.addItemDecoration(new HotItemDecoration(storeItems.size() > 0));
        stateListeners.add(adapter);
        hotRecycler.setAdapter(adapter);
        hotRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Passes one option change to every listener in stateListeners, in insertion order. Before any
     * grid is built the list is empty and the call does nothing.
     */
    @Override
    public void onOptionChanged(String action, boolean shouldAdd) {
        for (StateChangeListener listener : stateListeners) {
            listener.StateChange(action, shouldAdd);
        }
    }

    /**
     * Replaces hotList's contents with every list in hotMap, in the map's iteration order, so the
     * featured items gathered just before are cleared. hotList must be non-null, and onFlowLoaded
     * creates it before calling here.
     */
    private void setHotItems(Map<FilterCategory, List<StoreItem>> hotMap) {
        hotList.clear();
        for (List<StoreItem> values : hotMap.values()) {
            hotList.addAll(values);
        }
    }

    /**
     * Starts the flow request. Only a weak reference to the callback is passed, so the
     * flowLoadCallback field is what keeps the callback reachable while the fragment lives.
     */
    public void lazyInit() {
        StoreApi.requestData(getFlowsPath(),new WeakReference<FlowLoadCallback>(flowLoadCallback));
    }

    private String getFlowsPath() {
        return "/v1/flows";
    }

    /**
     * Turns loaded or fallback flow data into the grid's item list and its header list, then
     * builds the grid. It takes part in the initView or callback race described on initView.
     */
    private FlowLoadCallback flowLoadCallback = new FlowLoadCallback() {
        @Override
        public void onFlowLoaded(FilterGroupData groupData) {
            Map<FilterCategory, List<StoreItem>> map;
            Map<FilterCategory, List<StoreItem>> hotmap;
            // Network data is used only when it is non-null and hasData() is true. Otherwise the
            // FLOW_CACHE string is parsed, and an empty or missing cache falls back to
            // default_flow_string.
            if (groupData != null && groupData.hasData()) {
                map = groupData.getGroups();
                hotmap = groupData.getHotGroups();
            }else {
                String json = PrefsUtil.getString(CameraApp.getApplication(), "FLOW_CACHE", "");
                if(TextUtils.isEmpty(json)) json = default_flow_string;
                FilterGroupData parsedData = StickerJsonParser.parseStickersWithDb(json);
                map = parsedData.getGroups();
                hotmap = parsedData.getHotGroups();
            }
            Iterator<List<StoreItem>> iterator = map.values().iterator();
            // A new list is created on each load, replacing the previous one.
            hotList = new ArrayList<>();
            ArrayList<StoreItem> listAll = new ArrayList<>();
            // Becomes true once a group with featured items has been handled. From then on, later
            // groups are appended unchanged and skip the downloaded check.
            boolean isFirst = false;
            // featured items of the first group that has any are moved out of the flow list
            while (iterator.hasNext()) {
                List<StoreItem> items = iterator.next();
                if (!isFirst) {
                    for (StoreItem item :
                            items) {
                        // Marks items whose package FilterManager already holds as downloaded.
                        // This runs only for groups up to and including the first one that has a
                        // featured item.
                        if (FilterManager.containsFilter(item.getPackageName()))
                            item.setDownloaded(true);
                        if (item.isFeatured())
                            hotList.add(item);
                    }
                    if (hotList.size() > 0) {
                        // Example: groups A, B and C come in that order, A has no featured items
                        // and B has two. A is appended whole. B loses its two featured items and
                        // the rest are appended. C is appended whole and unchecked. removeAll
                        // changes the list held inside map itself.
                        items.removeAll(hotList);
                        isFirst = true;
                    }
                }
                listAll.addAll(items);
            }
            // Overwrites the featured items just collected with the hot groups, so the header gets
            // hotmap's items.
            setHotItems(hotmap);
            // Items are appended after any already present from an earlier load.
            flowItems.addAll(listAll);
            setupHotList(hotList);
        }
    };

    /**
     * Routes each tile tap to its screen and logs one analytics event, after the launch call. The
     * permission check comes before the fast-click check, so a tap made while permission is denied
     * never reaches ClickUtil.
     */
    @Override
    public void onClick(View v) {
        // 检查读写权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        // 防双击
        if (ClickUtil.isFastClick(v.getId())) return;

        // HomeActivity.RESTART_REQUEST_CODE is the request code shared by every screen launched
        // from here and by the banner targets.
        switch (v.getId()) {
            // This id is matched but has no action.
            case R.id.try_ones_luck_btn:
                break;
          case R.id.timemachine_layout:
              GalleryActivity.startGalleryForResultActivity(getBaseActivity(), 35, HomeActivity.RESTART_REQUEST_CODE);
              TalkingDataTracker.onEvent(getBaseActivity(), "HomeTimeMachineclick");
              break;
            // The store starter takes the request code before the extra value 1, which is the
            // reverse of the order in the gallery calls.
            case R.id.rl_effect:
                StoreActvity.startActivityForResult(getActivity(), HomeActivity.RESTART_REQUEST_CODE, 1);
                TalkingDataTracker.onEvent(getActivity(), "EffectsCli");
                break;
            // Cutout is the only tile started with plain startActivity, so no result comes back
            // for it.
            case R.id.rl_cutout:
                startActivity(new Intent(getBaseActivity(), CutoutTemplateActivity.class));
                TalkingDataTracker.onEvent(getBaseActivity(),"CutoutCli");
                break;
            case R.id.rl_artfilter:
                GalleryActivity.startGalleryForResultActivity(getBaseActivity(), 36, HomeActivity.RESTART_REQUEST_CODE);
                TalkingDataTracker.onEvent(getBaseActivity(), "HomeArtFilterclick");
                break;
            case R.id.rl_edit:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 1, HomeActivity.RESTART_REQUEST_CODE);
                // stat
                TalkingDataTracker.onEvent(getActivity(), "EditCli");
                break;
            case R.id.rl_cololage:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 30, HomeActivity.RESTART_REQUEST_CODE);
                TalkingDataTracker.onEvent(getActivity(), "CollageCli");
                break;
            case R.id.rl_beauty:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 3, HomeActivity.RESTART_REQUEST_CODE);
                TalkingDataTracker.onEvent(getActivity(), "BeautyCli");
                break;
            // The dismiss listener is attached after show(). When the dialog closes,
            // hideBottomUIMenu runs on the base activity.
            case R.id.rl_flow:
                ChooseWallpaperDialog wallpaperDialog = new ChooseWallpaperDialog(getBaseActivity());
                wallpaperDialog.show();
                wallpaperDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getBaseActivity().hideBottomUIMenu();
                    }
                });
                TalkingDataTracker.onEvent(getBaseActivity(), "HomeWallpaperClick");
                break;
            case R.id.rl_gallery:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 0, HomeActivity.RESTART_REQUEST_CODE);
                // stat
                TalkingDataTracker.onEvent(getActivity(), "GalleryCli");
                break;
            // Settings is started from the activity, not from the fragment. So its result is
            // delivered to the activity's onActivityResult with the restart code.
            case R.id.iv_main_setting:
                Intent intent = new Intent(getBaseActivity(), AboutActivity.class);
                getBaseActivity().startActivityForResult(intent, HomeActivity.RESTART_REQUEST_CODE);
                TalkingDataTracker.onEvent(getBaseActivity(), "SettingCli");
                break;
            // The subscribe screen opens for everyone. Only the logged events differ: VIP users
            // log a success-page event labelled with the subscription type name and the current
            // SKU, and everyone else logs a click event.
            case R.id.iv_crown:
                SubscribeActivity.startActivity(getBaseActivity(),-1);
                if (VipManager.isVip()) {
                    TalkingDataTracker.onEventWithLabel(getBaseActivity(),  "BottomSubscribeSuccPageShow",
                            SubscribeUtils.getSubscriptionTypeName());
                    AppsFlyerTracker.trackEventWithLabel(getBaseActivity(), "BottomSubscribeSuccPageShow", SubscribeUtils.getCurrentSku());

                } else {
                    TalkingDataTracker.onEvent(getBaseActivity(), "BottomSubscribeCli");
                    AppsFlyerTracker.trackEventWithLabel(getBaseActivity(), "BottomSubscribeCli", null);
                }
                break;
            case R.id.iv_home_camera:
                TalkingDataTracker.onEvent(getBaseActivity(), "CameraCli");
                // The host must be a HomeActivity for this cast to succeed. The null check covers
                // getBaseActivity returning null.
                HomeActivity homeActivity = (HomeActivity) getBaseActivity();
                if (homeActivity != null)
                    homeActivity.checkCameraPermissons(true);
                break;
            default:
                break;
        }
    }

    /**
     * Once needsRefresh is set, each selection asks showCountryDialogIfNeeded. That method does
     * nothing unless StoragePaths.saving is true.
     */
    @Override
    public void markSelected() {
        super.markSelected();
        enableScroll(this);
        if (needsRefresh) {
            showCountryDialogIfNeeded(HomeActivity.RESTART_REQUEST_CODE);
        }
    }

    /**
     * Marks that this screen has been left at least once, which arms the country dialog check in
     * markSelected.
     */
    @Override
    public void markUnselected() {
        super.markUnselected();
        needsRefresh = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies a tapped store item according to the type ResourceTypeResolver gives it. The
     * permission check comes first and covers every type: without permission, openResource is
     * called and nothing else happens. AR stickers go to HomeActivity.applyHotAR, filters to a
     * StickerApplyDialog, and normal stickers to the gallery with mode 5, the type id and the
     * package. Any other type ends after the check.
     */
    @Override
    public void applyStoreItem(StoreItem item) {
        if (item == null) return;
        ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
        if (!StickerPermission.hasPermission(1)) {
            ResourceTypeResolver.openResource(getBaseActivity(), 1, item.getPackageName());
            return;
        }
        if (type == ResourceType.AR_STICKER) {
            // getActivity can return null, and the cast requires a HomeActivity host.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) homeActivity.applyHotAR(-10, item.getPackageName(), true);
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "ARStickerApply", item.getPackageName());
        } else if (type == ResourceType.FILTER) {
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "ShopFilterApply", item.getPackageName());
            // canShowDialog chooses between two dialogs. One closes on apply and hides the bottom
            // UI menu on dismiss; the other is a plain dialog with neither setting.
            if (StickerPermission.canShowDialog(1)) {
                StickerApplyDialog dialog = new StickerApplyDialog(getBaseActivity());
                dialog.show(item.getPackageName(), null);
                dialog.setCloseOnApply(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        getBaseActivity().hideBottomUIMenu();
                    }
                });
            }else new StickerApplyDialog(getBaseActivity()).show(item.getPackageName(), null);
        } else if (type == ResourceType.NORMAL_STICKER) {
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "StickerApply", item.getPackageName());
            // The gallery receives the sticker's type id and package, so the picked photo can be
            // opened with that sticker.
            GalleryActivity.startGalleryForResultActivity(getBaseActivity(), 5,
                    type.getId(), item.getPackageName(), HomeActivity.RESTART_REQUEST_CODE);
        }
    }

    /**
     * Only the NORMAL_STICKER type leads to a screen: the sticker detail activity, given the item
     * and the values 1 and 2.
     */
    @Override
    public void openStoreItem(StoreItem item) {
        if (item == null) return;
        ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
        if (type == ResourceType.NORMAL_STICKER) {
            StickerDetailActivity.startActivityForResult(getBaseActivity(), item, 1, 2);
        } else if (type == ResourceType.AR_STICKER) {

        } else if (type == ResourceType.FILTER) {

        }
    }

    /**
     * Shows the country dialog at most once per time StoragePaths.saving is set. It requires that
     * the user has not been marked as guided and that the device country code appears in the
     * stored country list. It then applies the no-use counter and saved version rules below.
     */
    public void showCountryDialogIfNeeded(int requestCode) {
        try {
            // The flag is cleared before anything can throw. So even a parse failure does not lead
            // to a second attempt for the same flag.
            if (StoragePaths.saving) {
                StoragePaths.saving = false;
                boolean guideUserMarked = AppPrefs.isGuideUserMarked();

                String country = AppPrefs.getCountryList();
                String countrySimi = ContextHolder.getCountryCode();
                boolean need = false;
                if (country != null) {
                    Gson gson = new Gson();
                    // Parses the stored country list JSON with Gson. A malformed string, or a null
                    // country array, throws and lands in the catch below.
                    MarkConfigBean.DataBean.AppIconBean appIconBean = gson.fromJson(country, MarkConfigBean.DataBean.AppIconBean.class);
                    for (String countryCode : appIconBean.getCountry()) {
                        // The loop does not stop at a match. need stays true once any entry equals
                        // the device country code.
                        if (countryCode.equals(countrySimi)) {
                            need = true;
                        }
                    }
                    if (!guideUserMarked && need) {
                        int nouseCount = AppPrefs.getNoUseCount();
                        String noThanksTime = AppPrefs.getNoThanksTime();
                        // The dialog shows when no version was saved yet or when the no-use
                        // counter is exactly 2. Raising the counter to 3 keeps the counter branch
                        // from firing again, since initData only ever adds one to it.
                        if (nouseCount == 2 || noThanksTime == null) {
                            if (nouseCount == 2) {
                                AppPrefs.setNoUseCount(3);
                            }
                            if (!getBaseActivity().isFinishing())
                                new CountryDialog(getBaseActivity()).show();
                        }
                    }
                }
                // The current version is saved whenever the flag was set, whether or not a dialog
                // appeared, and initData compares against it. An exception thrown earlier skips
                // this save.
                AppPrefs.setNoThanksTime(FaceUnityUtil.getVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a null result and an empty list. Otherwise it keeps the data in banners, which
     * onStart and onStop consult, and builds the pager. getData must not be null and must return
     * an ArrayList for the cast to succeed.
     */
    @Override
    public void onBannerLoaded(Bannerbean bannerbean) {
        if (bannerbean == null) return;
        if (bannerbean.getData().size() > 0) {
            banners = (ArrayList<Bannerbean.DataBean>) bannerbean.getData();
            setupBanner(banners);
        }
    }

    // bundled fallback used when no cached flow data exists
    private static final String default_flow_string="{\n" +
            "\t\"code\": 200,\n" +
            "\t\"message\": \"OK\",\n" +
            "\t\"data\": [{\n" +
            "\t\t\"id\": 77,\n" +
            "\t\t\"name\": \"Rainbow2\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
            "\t\t\"isbanner\": 1,\n" +
            "\t\t\"banner\": \"http://cdn.sticker-store.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/d183ea32bf001c8bbd4b38c8a0b5479c.zip\",\n" +
            "\t\t\"images\": [],\n" +
            "\t\t\"size\": 378208,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 0,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.filter.plugins.rainbow\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 69,\n" +
            "\t\t\"name\": \"Hairstyle-Male\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/2f50ea851a257ec45a9022cba7052940_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/b26d3f57504687110fc67eb7c0f8fee2.zip\",\n" +
            "\t\t\"images\": [\"http://cdn.sticker-store.example/images/201812/103/5934bb71df1f6ae740a8d8568fd9934b_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/e3eafdba1082cd7f08cde38cd9ef3a7a_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/2f382c93e75d32e161cb3c84b33ab271_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/90889df422c9df8aa05b15273c049971_640x640.png\", \"http://cdn.sticker-store.example/images/201812/057/1bdcc2449d22689ba0d4d00650fd3b1e_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/3db021cdaa326e222a58e96e9d454ab6_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/5da2ca4e061c82afa182f6baaef3b593_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/797cd340c75b949e0c8910fba8fa607d_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/83e295e928792a55035d21fd055577f9_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/902f68eeafecc70e1a9fcd08c2a02b6d_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/ac97f093e84e46b59fe31a27fceef6c7_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/3c3e5fd3169b9edb56859a24c8061755_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/b492a947238233780476f5e96bee166d_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/8cc475fe0e26b13fd32a80d35d8589e8_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/13f841ef4e6c629d166ac73f8884a7ed_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/54eee98a314a6c394fb8251efeb53aa7_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/ea10b101b5597ad64555c08b52ac851d_80x80.png\", \"http://cdn.sticker-store.example/images/201901/103/4ae4b7a63d00b0746f15f99a8a8c5273_256x256.png\"],\n" +
            "\t\t\"size\": 1279927,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 1,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylemale\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 71,\n" +
            "\t\t\"name\": \"Hairstyle-Female\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/a1e390cf95d7bca2683cd87d70c5723b_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/0bf3fdadadbd4d4f59b6e3a3ebe04b00.zip\",\n" +
            "\t\t\"images\": [\"http://cdn.sticker-store.example/images/201812/103/87ace719a6e48675238777b7df61fc6a_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/33f39759cafa8bcf7da4168a8b5fc944_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/c21a7bc173d27b4f9824fcd5fff1addc_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/2fd770293a261ec07489df780309c4b5_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/993ef9843cf05956cbce83d02f2e2de1_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/534dd6837e1fbb0d61639f04b01137ad_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/0e20ee531ac02cec293ec47de91ef89d_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/d053f947e837a64bf5ea14a19849c094_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/6c6492ac14b25b31ecfbbcededf47727_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/0e8e79e4a477c7dcf59112b4f24b6210_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/0345e22f7db37c2f1720c37a0d43d0c7_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/bc6a604601d52447eb54840dd6a48d15_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/9f136b2273bbd8cbabf0bbfabd9f3990_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/9aea50331ab5429f9620aef82187f5f5_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/f4cf2b46882d650a121f66faa4ec367c_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/bbc379336ebe6ea4ea20f3773159160d_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/e258a291dfc804a045ddfe7aac4dcf3a_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/25b38d726b3d83c8e1f84dff5409f529_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/cb00ca22af62a1206283e0687fdf1fef_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/1b04f48cc7a4aa3bf092ef27744fd7c3_640x640.png\"],\n" +
            "\t\t\"size\": 1863879,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 1,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylefemale\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 73,\n" +
            "\t\t\"name\": \"Beard\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/8d0215aa82a5dd0309029995353861be_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201901/112/9ca13bd9f668065095055a4e9db694e8.zip\",\n" +
            "\t\t\"images\": [\"http://cdn.sticker-store.example/images/201812/103/c6a2935d604f7523c952776b604a32bd_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/779d6caf0b8de7e5aa716071a52e0e35_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/3ff39db25458565be7cf1172b7aeb2fd_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/8294eeebb80a8ef0cba4567341e2013d_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/5ab4e38abe85b39b4d11b697945f71b3_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/5b60542020ea7bb14ba3c00fd26c9489_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/3b9d11e74f9406848a8bca62bddf466a_640x640.png\", \"http://cdn.sticker-store.example/images/201812/103/19ba672fb9c9f4cd740fa98a573cf1bc_640x640.png\"],\n" +
            "\t\t\"size\": 1126164,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 1,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 1,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.sticker.beard\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 72,\n" +
            "\t\t\"name\": \"Tattoo-4\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/7debed96fc9d3193f1e02861f9cf83d3_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/7a514ad5392c55c9873038207601c930.zip\",\n" +
            "\t\t\"images\": [\"http://cdn.sticker-store.example/images/201812/103/bb0479907d83de89f54417829e0fbb10_500x500.png\", \"http://cdn.sticker-store.example/images/201812/057/710650ea2152b024a0157a8633039e97_500x500.png\", \"http://cdn.sticker-store.example/images/201812/103/74385ea97ba532efff64cc869b1f261c_500x500.png\", \"http://cdn.sticker-store.example/images/201812/103/9fa42a4dcca5133ca12ba273632cc9fd_500x500.png\", \"http://cdn.sticker-store.example/images/201812/103/9e22038519f7604db5eec58211681f60_450x507.png\", \"http://cdn.sticker-store.example/images/201812/103/244eacfe163a2407a47b5ee48e797d0e_500x500.png\", \"http://cdn.sticker-store.example/images/201812/057/06a0dc1ac3b72801d93d9260058187c0_500x500.png\", \"http://cdn.sticker-store.example/images/201812/103/07d51d53998763a21a2aeef4f23a3b83_500x500.png\", \"http://cdn.sticker-store.example/images/201812/103/56b34639fcc8ecb2fdd192b79551e250_500x500.png\", \"http://cdn.sticker-store.example/images/201812/103/dde62ff80f0890ab972c0354141e2aa2_500x500.png\"],\n" +
            "\t\t\"size\": 443863,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 1,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.sticker.tattoo2\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 70,\n" +
            "\t\t\"name\": \"Snowing\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/d6d6b943feca713ea0552ae07f66a4f2.zip\",\n" +
            "\t\t\"images\": [],\n" +
            "\t\t\"size\": 85651,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 2,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuejing\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 74,\n" +
            "\t\t\"name\": \"snow-ear\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/cd8571ebad132177fc890160c683c323.zip\",\n" +
            "\t\t\"images\": [],\n" +
            "\t\t\"size\": 81822,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 2,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 1,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuehuaerduo\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 76,\n" +
            "\t\t\"name\": \"miaomiao\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/33de24c35dbeea93a2475792a7940daf.zip\",\n" +
            "\t\t\"images\": [],\n" +
            "\t\t\"size\": 126581,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 2,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.arsticker.miaomaio\"\n" +
            "\t}, {\n" +
            "\t\t\"id\": 75,\n" +
            "\t\t\"name\": \"lujiao-pink\",\n" +
            "\t\t\"origin\": \"http://cdn.sticker-store.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n" +
            "\t\t\"effect\": \"http://cdn.sticker-store.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n" +
            "\t\t\"preview\": \"http://cdn.sticker-store.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n" +
            "\t\t\"isbanner\": 0,\n" +
            "\t\t\"banner\": \"\",\n" +
            "\t\t\"icon\": \"\",\n" +
            "\t\t\"file\": \"http://cdn.sticker-store.example/uploadonly/201812/112/59ccf0ed33fba25d0b3115d3053ef365.zip\",\n" +
            "\t\t\"images\": [],\n" +
            "\t\t\"size\": 97957,\n" +
            "\t\t\"type\": [{\n" +
            "\t\t\t\"id\": \"20\",\n" +
            "\t\t\t\"name\": \"Hot Effects\",\n" +
            "\t\t\t\"preview\": \"http://cdn.sticker-store.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
            "\t\t\t\"sort\": \"1\"\n" +
            "\t\t}],\n" +
            "\t\t\"flow_type\": 2,\n" +
            "\t\t\"lock\": 0,\n" +
            "\t\t\"subscribe\": 0,\n" +
            "\t\t\"hot\": 0,\n" +
            "\t\t\"new\": 0,\n" +
            "\t\t\"package\": \"com.miritix.camera.android.arsticker.fenlujiao\"\n" +
            "\t}]\n" +
            "}";
}
