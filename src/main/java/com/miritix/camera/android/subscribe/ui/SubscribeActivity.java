/*
 * Shows the subscription screen, where the user picks a monthly or yearly plan and starts the
 * purchase. onCreate binds the views, chooses a starting SKU from the A/B test flags, shows
 * default prices, and builds a SubscribeController. The controller's callbacks then fill in real
 * prices, switch between the subscribed and unsubscribed layouts, and report purchase results.
 * Tapping a plan row sets currentSku, and the continue row passes currentSku to the controller's
 * purchase call. purchaseState comes from the stored subscription type and decides which analytics
 * events fire and whether the continue row stays visible. Back and close both go through
 * exitWithConfirm, which may show a retention dialog offering the yearly plan.
 */
package com.miritix.camera.android.subscribe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.application.ABTestManager;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.subscribe.billing.BillingListener;
import com.miritix.camera.android.subscribe.billing.SubscribeController;
import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SkuDetails;
import com.miritix.camera.android.subscribe.view.ConfirmDialog;
import com.miritix.camera.android.subscribe.view.SubBannerViewPager;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DialogUtil;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订阅页
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Background video for the top area. It is used only when the entrance code matches no banner
     * set; setupBanner hides it once banner images are loaded.
     */
    private VideoView videoView;
    private LinearLayout subLayout;
    private LinearLayout yearLayout;
    private LinearLayout monthLayout;
    private ImageView subArrow;
    private TextView effectText;
    private TextView detailText;
    private TextView titleText;
    private LinearLayout titleLayout;
    private SubBannerViewPager bannerPager;
    private LinearLayout subedLayout;
    private LinearLayout unsubLayout;
    private ImageView monthCheck;
    private ImageView yearCheck;
    private TextView monthPrice;
    private TextView yearTitle;
    private TextView yearTips;
    private TextView monthTips;
    private TextView discountText;
    private ImageView discountImage;
    private View expandView;
    private TextView continueText;

    private Animation arrowLeftAnim;
    private Animation arrowRightAnim;
    private ProgressDialog progressDialog;

    // 入口点
    private int entrance;

    /**
     * Read from the launch intent. When true, the page-show event is sent twice, with labels "8"
     * and "10", instead of once with the entrance code.
     */
    private boolean useTwoResource;

    /**
     * Images the banner pager shows, filled by loadBannerIds from one of the three arrays below.
     * When it stays empty the video is shown instead, and onBindPage indexes into it by page
     * position.
     */
    private ArrayList<Integer> bannerResIds = new ArrayList<>();
    /**
     * Three fixed image sets; setupBanner picks at most one of them by entrance code.
     */
    private int []filterBannerIds = new int[]{
            R.drawable.filter_banner_glitch, R.drawable.filter_banner_romance,
            R.drawable.filter_banner_star};
    private int []arstickerBannerIds = new int[]{
            R.drawable.arsticker_banner_01, R.drawable.arsticker_banner_02,
            R.drawable.arsticker_banner_03};
    private int []stickerBannerIds = new int[]{
            R.drawable.sticker_banner_01, R.drawable.filter_banner_04,
            R.drawable.sticker_banner_03};

    /**
     * Holds this same activity, assigned in onCreate before setDetailTexts and the billing
     * controller use it; callbacks check isFinishing on it before showing toasts.
     */
    private Activity activity;

    /**
     * Built and set up in onCreate, passed activity results in onActivityResult, and disposed in
     * onDestroy.
     */
    private SubscribeController billingHelper;

    /**
     * Null until the controller's setSubscriptions callback stores it, so no real price lookups
     * can happen before that callback.
     */
    private Map<String,SkuDetails> skuDetailsMap;

    /**
     * SKU passed to purchase. For the yearly plan, one rule is used throughout: the base yearly
     * SKU when the default flag is enabled or the option is off, otherwise the "99" variant. Plan
     * taps, refreshSubscriptionState and exitWithConfirm all rewrite it.
     */
    private String currentSku = "com.miritix.camera.android.yearlynormalvip";

    /**
     * Loaded once in onCreate and swapped by updateMonthPlan and updateYearPlan to mark the
     * selected row; both methods need them already loaded.
     */
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    // -1 未订阅过，1 显示续订，0 隐藏订阅按钮
    private int purchaseState = -1;

    // 底部banner viewpager pagerListener
    SubBannerViewPager.BannerPageListener pagerListener = new SubBannerViewPager.BannerPageListener() {
        @Override
        public void onPageSelected(int i) {
        }

        // Loads the image for page i. The resource id is stored as a string tag, so a reused page
        // view that already shows the same image is not reloaded. For example, a view tagged with
        // the id of bannerResIds.get(2) is left as it is when page 2 is bound again.
        @Override
        public void onBindPage(View view, int i) {
            ImageView img = (ImageView) view.findViewById(R.id.iv_img);
            Object tag = img.getTag();
            if (tag != null && TextUtils.equals((String)tag,""+bannerResIds.get(i))){
            }else {
                img.setImageResource(bannerResIds.get(i));
                img.setTag(""+bannerResIds.get(i));
            }
        }

        @Override
        public void onPageClick(int i) {

        }
    };

    /**
     * Order matters here: views and drawables are bound before the first plan updates, activity is
     * set before the span styles and the controller use it, and the controller is set up before
     * the initial state refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_layout);
        Intent intent = getIntent();
        entrance = intent.getIntExtra("extra_entrance", 0);
        subLayout = (LinearLayout) findViewById(R.id.ll_sub);
        subLayout.setOnClickListener(this);
        subArrow = (ImageView) findViewById(R.id.iv_sub_arrow);
        effectText = (TextView) findViewById(R.id.tv_effect);
        detailText = (TextView) findViewById(R.id.tv_detail);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        bannerPager = (SubBannerViewPager) findViewById(R.id.sub_viewpager);
        // Banner height is derived from the screen width, not from the layout file.
        setAspectHeight(bannerPager);
        findViewById(R.id.ll_sub).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        monthLayout = (LinearLayout) findViewById(R.id.ll_month);
        yearLayout = (LinearLayout) findViewById(R.id.ll_year);

        yearLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);

        monthCheck = (ImageView) findViewById(R.id.imv_month_check);
        monthPrice = (TextView) findViewById(R.id.tv_month_price);
        monthTips = (TextView) findViewById(R.id.tv_month_tips);

        yearCheck = (ImageView) findViewById(R.id.imv_year_check);
        yearTips = (TextView) findViewById(R.id.tv_year_tips);
        yearTitle = (TextView) findViewById(R.id.tv_year_title);
        subedLayout = (LinearLayout) findViewById(R.id.ll_subed);
        unsubLayout = (LinearLayout) findViewById(R.id.ll_unsub);
        expandView = findViewById(R.id.vv_expand);

        continueText = (TextView) findViewById(R.id.tv_cont);
        // 换背景的视频
        videoView = (VideoView) findViewById(R.id.video_view);
        discountText = (TextView)findViewById(R.id.discount_tv);
        //为折扣文字添加删除线
        discountText.getPaint().setFlags(discountText.getPaint().getFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
        discountImage = (ImageView) findViewById(R.id.sub_discount_iv);

        // These must load before the default updateMonthPlan/updateYearPlan calls below, which set
        // them on the plan rows.
        selectedBackground = CameraApp.getApplication().getResources().
                getDrawable(R.drawable.subscride_month_or_year_bg);
        unselectedBackground = CameraApp.getApplication().getResources().
                getDrawable(R.drawable.subscride_month_or_year_bg_unenable);
        checkedIcon = CameraApp.getApplication().getResources().
                getDrawable(R.mipmap.icon_sub_checked);
        uncheckedIcon = CameraApp.getApplication().getResources().
                getDrawable(R.mipmap.icon_sub_unchecked);

        // Starting selection is the yearly plan, using the same A/B rule as every other yearly SKU
        // choice.
        if ( ABTestManager.getInstance().isDefaultEnabled() ||
                ABTestManager.getInstance().isOptionOff()){
            currentSku = "com.miritix.camera.android.yearlynormalvip";
        }else {
            currentSku = "com.miritix.camera.android.yearlynormalvip99";
        }

        // Sizes and starts the video even when a banner later replaces it; setupBanner repeats
        // both calls in its fallback branch.
        adjustVideoSize();
        setupVideo();

        activity = SubscribeActivity.this;

        //默认价格
        updateMonthPlan(false,"$12.99");
        // These placeholder prices show until setSubscriptions replaces them. The monthly string
        // is passed as the year's per-month reference, which the option-off branch multiplies into
        // the struck-through price.
        updateYearPlan(true, "$83.99", "$12.99");
        updateContinueButton();
        setDetailTexts();

        // The listener callbacks update this activity's views and fields directly, so they read
        // purchaseState and skuDetailsMap as they are when each callback fires.
        billingHelper = new SubscribeController(activity,new BillingListener(){
            @Override
            public void setSubscribed(boolean hasUnpurchasedItems) {
                Logger.debug("SubscribeActivity","onSetupFinished");
                // The init-failure toast appears only when the flag is false and the activity is
                // still alive.
                if (!hasUnpurchasedItems && activity != null && !activity.isFinishing()) {
                    // Toast to notify Google Play is not ready.
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_google_play_init_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onPurchased(String sku, boolean fromHistory) {
                Logger.debug("SubscribeActivity","onPurchaseSuccess");
                //第一次订阅
                if ( purchaseState == -1 ){
                    TalkingDataTracker.onEventWithLabel(activity, "SubscribeSucc",
                            entrance  + "&&" + SubscribeUtils.getSubscriptionTypeName());

                    AppsFlyerTracker.trackEventWithLabel(activity, "SubscribeSucc",
                            entrance + "&&" + SubscribeUtils.getCurrentSku());
                    refreshSubscriptionState(VipManager.isVip());
                }else if (purchaseState == 1 ){

                    // Renewal succeeded. Both trackers record it, and the page then moves to the
                    // hidden-button state.
                    TalkingDataTracker.onEvent(activity,"SubscribeExtendSucc");
                    AppsFlyerTracker.trackEvent(activity, "SubscribeExtendSucc");

                    List<String> yearItemSK = SubscribeHelper.getInstance().getYearSubscribe();
                    if (yearItemSK != null && yearItemSK.size() > 0){
                        if (skuDetailsMap != null && skuDetailsMap.size() > 0){
                            SkuDetails skuDetail = skuDetailsMap.get(yearItemSK.get(0));
                            if (skuDetail != null){
                                skuDetail.getPrice();
                            }
                        }
                    }
                    // INVISIBLE rather than GONE, so the continue row keeps its space in the
                    // layout.
                    subLayout.setVisibility(View.INVISIBLE);

                    // With state 0, later continue taps send no analytics events.
                    purchaseState = 0;
                }
                // This success toast is shown for every state, including 0, as long as the
                // activity is alive.
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_paly_Success), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSkuChanged(String sku) {
                // This callback is handled as a failed purchase and only shows the failure toast.
                Logger.debug("SubscribeActivity","onPurchaseFailed");
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_play_Failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void setSubscriptions(Map<String, SkuDetails> skuDetailsMap) {
                // Keeps the map for later lookups. A VIP user gets the subscribed layout without
                // any price updates; anyone else gets real prices and the plan picker.
                SubscribeActivity.this.skuDetailsMap = skuDetailsMap;
                if (VipManager.isVip()){
                    subedLayout.setVisibility(View.VISIBLE);
                    unsubLayout.setVisibility(View.GONE);
                    showSubscribedTitle();
                    updateSubscribedState(VipManager.isVip());
                }else {
                    updatePrices(skuDetailsMap);
                    subedLayout.setVisibility(View.GONE);
                    unsubLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void setProcessing(boolean showDialog) {
                // The progress dialog is created on the first show request and reused after that.
                // A hide request only dismisses it if it is showing. Any error thrown by the
                // dialog calls is swallowed.
                try {
                    if (showDialog) {
                        if (progressDialog == null) {
                            progressDialog = DialogUtil.showProgressDialog(activity, true, false);
                        } else if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Throwable e) {
                }
            }

        },0);
        // Starts the billing connection; the listener callbacks above fire after this.
        billingHelper.setup();

        //初始化订阅状态
        refreshSubscriptionState(VipManager.isVip());
        // Picks the banner or video for the top area from entrance.
        setupBanner();

        // Read here rather than in onCreate's first lines, but before any analytics call uses it.
        useTwoResource = getIntent().getBooleanExtra("extra_is_use_two_resource",false);
        // 启动 Activity 后面的模块曝光
        if (useTwoResource) {
            TalkingDataTracker.onEventWithLabel(activity, "SubscribePageShow", "8");
            TalkingDataTracker.onEventWithLabel(activity, "SubscribePageShow", "10");

            AppsFlyerTracker.trackEventWithLabel(activity, "SubscribePageShow", "8");
            AppsFlyerTracker.trackEventWithLabel(activity, "SubscribePageShow", "10");
        } else {
            TalkingDataTracker.onEventWithLabel(activity, "SubscribePageShow",
                    String.valueOf(entrance));

            AppsFlyerTracker.trackEventWithLabel(activity, "SubscribePageShow", String.valueOf(entrance));
        }
    }

    // 初始化底部banner
    private void setupBanner() {
        // Entrances 1, 4, 6, 9 and 10 use the filter images, 3 and 8 the AR sticker images, and 2,
        // 5, 7 and 13 the sticker images. Anything else, including the default 0 when the extra is
        // missing, falls back to the video.
        if (entrance == 1 ||
                entrance == 4 ||
                entrance == 9 ||
                entrance == 10 ||
                entrance == 6){
            loadBannerIds(filterBannerIds);
        }else if (entrance == 3 ||
                entrance == 8){
            loadBannerIds(arstickerBannerIds);
        } else if (entrance == 2 ||
                entrance == 5 ||
                entrance == 7 ||
                entrance == 13){
            loadBannerIds(stickerBannerIds);
        } else {
            bannerPager.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            adjustVideoSize();
            setupVideo();
        }

        // Non-empty only if one of the three banner branches ran. The pager is then shown with the
        // shared bind listener and rolls every 3000 ms, and the video is hidden.
        if (bannerResIds.size() > 0){
            bannerPager.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            bannerPager.setImages(activity, bannerResIds, R.layout.item_cycle_pager, pagerListener, 6);
            bannerPager.startRoll(3000L);
        }
    }

    /**
     * Appends to the shared list without clearing it, so each call adds three entries; setupBanner
     * calls it at most once per activity.
     */
    private ArrayList<Integer> loadBannerIds( int[] bannerIds){
        for (int i= 0; i<bannerIds.length; i++){
            bannerResIds.add(bannerIds[i]);
        }
        return bannerResIds;
    }

    /**
     * Looks up the monthly and yearly SKUs chosen by the A/B flags in the map and updates both
     * rows. The monthly price string is carried into the year row. If the monthly SKU has no
     * entry, that string stays empty and the year row gets "" as its monthly reference.
     */
    private void updatePrices(Map<String,SkuDetails> skuDetailsMap) {
        List<String> monthItemSKs = SubscribeHelper.getInstance().getMonthSubscribe();
        String monthPriceString ="";
        if (monthItemSKs != null && monthItemSKs.size() > 0){
            // Three-way choice: the base monthly SKU when the default flag is enabled, the "1299"
            // variant when it is disabled, and the "3399" variant in every other case. The month
            // tap in onClick uses the same rule.
            String sku = ABTestManager.getInstance().isDefaultEnabled() ? "com.miritix.camera.android.monthlynormalvip"
                    : ABTestManager.getInstance().isDefaultDisabled() ? "com.miritix.camera.android.monthlynormalvip1299"
                    : "com.miritix.camera.android.monthlynormalvip3399";
            SkuDetails skudetail = skuDetailsMap.get(sku);
            if (skudetail != null){
                monthPriceString = skudetail.getPrice();
                updateMonthPlan(false, skudetail.getPrice());
            }
        }

        List<String> yearItemSKs = SubscribeHelper.getInstance().getYearSubscribe();
        if (yearItemSKs != null && yearItemSKs.size() > 0){
            // Same yearly rule as onCreate, written as its negation.
            String sku = !ABTestManager.getInstance().isDefaultEnabled() && !ABTestManager.getInstance().isOptionOff()
                    ? "com.miritix.camera.android.yearlynormalvip99"
                    : "com.miritix.camera.android.yearlynormalvip";
            SkuDetails skudetail =  skuDetailsMap.get(sku);
            if (skudetail != null){
                // Passing true keeps the yearly row styled as selected whenever prices arrive,
                // whatever row the user picked before.
                updateYearPlan(true, skudetail.getPrice(), monthPriceString);
            }
        }
    }

    /**
     * Height = screenWidth × 0.6180556, truncated to int. For example, a width of 1080 gives
     * 667.5, which becomes 667.
     */
    private void setAspectHeight(View view) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtil.screenWidth * 0.6180556f));
        view.setLayoutParams(layoutParams);
    }


    /**
     * Builds two detail lines, each with an inserted middle phrase styled with style_free. indexOf
     * finds the first place that phrase occurs in the finished text, and that range gets the span.
     * Needs activity to be set already for the TextAppearanceSpan.
     */
    private void setDetailTexts(){
        String format = CameraApp.getApplication().getResources().getString(R.string.sub_detail_one);
        String freeTrial = CameraApp.getApplication().getResources().getString(R.string.sub_detail_one_center);
        String detailOne = String.format(format, freeTrial);

        SpannableString span = new SpannableString(detailOne);
        int freeIndex = detailOne.indexOf(freeTrial);
        TextAppearanceSpan style_free = new TextAppearanceSpan(activity, R.style.style_free);
        span.setSpan(style_free, freeIndex, freeIndex + freeTrial.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        effectText.setText(span);

        String line = CameraApp.getApplication().getResources().getString(R.string.sub_detail_two_center);
        // The phrase is substituted through getString's format arguments, so the span offsets are
        // found in the already formatted text.
        format = CameraApp.getApplication().getResources().getString(R.string.sub_detail_two_left,line);
        freeIndex = format.indexOf(line);
        SpannableString lineSpan = new SpannableString(format);
        lineSpan.setSpan(new TextAppearanceSpan(activity, R.style.style_free), freeIndex, freeIndex + line.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailText.setText(lineSpan);
    }

    /**
     * When not purchased, only the arrow animation starts. When purchased, the stored subscription
     * type decides the layout: 1 shows the subscribed title, the extend text and the expand view,
     * hides the arrow and sets state 1; 0 hides the continue row and sets state 0; any other value
     * resets to -1 and animates the arrow.
     */
    private void refreshSubscriptionState(boolean hasPurchased){
        if (!hasPurchased){
            startArrowLeftAnim();
        }else{//订阅过
            int subscriptionType = SubscribeUtils.getSubscriptionType();
            this.purchaseState = subscriptionType;
            if(subscriptionType == 1){
                showSubscribedTitle();
                continueText.setText(CameraApp.getApplication().getText(R.string.sub_extend));
                expandView.setVisibility(View.VISIBLE);
                // In the onCreate call the map is still null, so currentSku keeps the value
                // onCreate already chose by the same yearly rule.
                if (null != skuDetailsMap && skuDetailsMap.size() > 0){
                    List<String>  yearItem = SubscribeHelper.getInstance().getYearSubscribe();
                    if (yearItem != null && yearItem.size() > 0){
                        if (ABTestManager.getInstance().isDefaultEnabled() ||
                                ABTestManager.getInstance().isOptionOff()){
                            currentSku = "com.miritix.camera.android.yearlynormalvip";
                        }else {
                            currentSku = "com.miritix.camera.android.yearlynormalvip99";
                        }
                    }
                }
                subedLayout.setVisibility(View.VISIBLE);
                unsubLayout.setVisibility(View.GONE);
                subArrow.clearAnimation();
                subArrow.setVisibility(View.GONE);

                purchaseState = 1;
            }else if (subscriptionType == 0){
                expandView.setVisibility(View.VISIBLE);
                subLayout.setVisibility(View.INVISIBLE);
                subArrow.clearAnimation();
                purchaseState = 0;
            }else{
                purchaseState = -1;
                startArrowLeftAnim();
            }
        }
    }

    /**
     * Called from setSubscriptions when the user is VIP. For type 1 it shows the extend text and
     * reselects the yearly SKU; for type 0 it hides the continue row. Unlike
     * refreshSubscriptionState, it does not change purchaseState.
     */
    private void updateSubscribedState(boolean hasPurchased){
        if (hasPurchased){
            int type  = SubscribeUtils.getSubscriptionType();
            if (type == 1) {
                continueText.setText(CameraApp.getApplication().getText(R.string.sub_extend));
                expandView.setVisibility(View.VISIBLE);
                List<String> list = SubscribeHelper.getInstance().getYearSubscribe();
                if (list != null && list.size() > 0){
                    if (ABTestManager.getInstance().isDefaultEnabled() ||
                            ABTestManager.getInstance().isOptionOff()){
                        currentSku = "com.miritix.camera.android.yearlynormalvip";
                    }else {
                        currentSku = "com.miritix.camera.android.yearlynormalvip99";
                    }
                    SkuDetails skuDetails = skuDetailsMap.get(currentSku);
                }

                subArrow.setVisibility(View.GONE);

            } else if (type == 0) {
                expandView.setVisibility(View.VISIBLE);
                subLayout.setVisibility(View.INVISIBLE);
                subArrow.clearAnimation();
            }
        }else {
            expandView.setVisibility(View.GONE);
            subLayout.setVisibility(View.VISIBLE);
            startArrowLeftAnim();
        }
    }

    /**
     * Back follows the same exit path as the close button.
     */
    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }

    /**
     * ClickUtil.isFastClick is checked per view id first, so a quick repeat tap on the same view
     * is dropped before any purchase or selection happens.
     */
    @Override
    public void onClick(View v) {
        // 防连点
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()){
            case R.id.iv_close:
                exitWithConfirm();
                break;
            case R.id.ll_sub:
                onContinueClicked();
                break;
            // Empty price strings make both update methods skip their price text, so only the
            // selection styling changes and the last shown prices stay.
            case R.id.ll_month:
                if (ABTestManager.getInstance().isDefaultEnabled()){
                    currentSku = "com.miritix.camera.android.monthlynormalvip";
                }else if (ABTestManager.getInstance().isDefaultDisabled()){
                    currentSku = "com.miritix.camera.android.monthlynormalvip1299";
                }else {
                    currentSku = "com.miritix.camera.android.monthlynormalvip3399";
                }
                updateMonthPlan(true,"");
                updateYearPlan(false, "", "");
                break;
            // Same yearly rule as onCreate. With the option off and empty prices, updateYearPlan
            // keeps the title and discount text but resets the tips.
            case R.id.ll_year:
                if (ABTestManager.getInstance().isDefaultEnabled() ||
                        ABTestManager.getInstance().isOptionOff()){
                    currentSku = "com.miritix.camera.android.yearlynormalvip";
                }else {
                    currentSku = "com.miritix.camera.android.yearlynormalvip99";
                }
                updateYearPlan(true,"","");
                updateMonthPlan(false,"");
                break;
        }
    }


    /**
     * The retention dialog needs the stored second-time flag to be true and the user to be
     * non-VIP; this class only reads that flag. The dialog also needs a non-empty yearly list, a
     * loaded price map and an entry for the yearly SKU. Any missing condition finishes the
     * activity at once. Confirm tries the purchase; cancel finishes.
     */
    private void exitWithConfirm(){
        // 第二次并且没有订阅成功的用户，显示挽留双按钮
        boolean isSecondTime = PrefsUtil.getBoolean(CameraApp.getApplication(),
                                "isSecond_confirm", false);
        if (isSecondTime && !VipManager.isVip()) {
            // 显示挽留双按钮
            ConfirmDialog confirmDlg = new ConfirmDialog(this);
            confirmDlg.setListener(new ConfirmDialog.ConfirmDialogListener(){

                @Override
                public void onConfirm() {
                    showBillingInitError();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            List<String> yearItem = SubscribeHelper.getInstance().getYearSubscribe();
            if (yearItem != null && yearItem.size() > 0){
                if (ABTestManager.getInstance().isDefaultEnabled() ||
                        ABTestManager.getInstance().isOptionOff()){
                    currentSku = "com.miritix.camera.android.yearlynormalvip";
                }else {
                    currentSku = "com.miritix.camera.android.yearlynormalvip99";
                }
                if ( null != skuDetailsMap && skuDetailsMap.size() > 0){
                    SkuDetails skuDetail = skuDetailsMap.get(currentSku);
                    if (skuDetail != null){
                        // The dialog gets the numeric amount, the formatted price and the entrance
                        // code.
                        confirmDlg.showWithPrice(skuDetail.getPriceAmount(), skuDetail.getPrice(),
                                                                entrance);
                    }else {
                        finish();
                    }

                }else {
                    finish();
                }
            }else {
                finish();
            }
        }else {
            finish();
        }
    }

    /**
     * 当用户点击“继续”
     */
    private void onContinueClicked() {
        // continue to pay flow
        boolean ifInPurchase = billingHelper.purchase(currentSku);

        // Tracking happens after the purchase request. State 1 records a renewal click, state -1
        // records a first-subscription click with the entrance plus the type name or SKU, and
        // state 0 records nothing.
        if (purchaseState == 1){//续订卖点
            TalkingDataTracker.onEvent(activity,"SubscribeExtendCli");
            AppsFlyerTracker.trackEvent(activity, "SubscribeExtendCli");
        }else if (purchaseState == -1){//订阅页点击
            TalkingDataTracker.onEventWithLabel(SubscribeActivity.this, "SubscribeContinueCli",
                    entrance + "&&" + SubscribeUtils.getTypeName(SubscribeUtils.getTypeForSku(currentSku)));
            AppsFlyerTracker.trackEventWithLabel(SubscribeActivity.this, "SubscribeContinueCli",
                    entrance + "&&" + currentSku);
        }

        // Toast to notify Google Play init is not ready when some devices without Google Service.
        if (!ifInPurchase) {
            // Shown when purchase returns false, meaning the purchase flow did not start.
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_google_play_init_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the retention dialog's confirm. It buys currentSku, which exitWithConfirm has
     * just set to the yearly SKU.
     */
    private void showBillingInitError(){
        // Start the purchase flow, which also checks if Google Play init is OK.
        boolean ifInPurchase = billingHelper.purchase(currentSku);
        // Toast to notify Google Play init is not ready when some devices without Google Service.
        if (!ifInPurchase) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_google_play_init_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the billing controller, stops the banner's timed roll and stops video playback;
     * each is null-checked because onCreate may not have reached it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingHelper != null) {
            billingHelper.dispose();
        }
        if (bannerPager!= null){
            bannerPager.stopRoll();
        }

        if (videoView != null){
            videoView.stopPlayback();
        }
    }

    /**
     * Forwards every activity result to the controller; nothing else is done with the result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Pass on the activity result to the helper for handling
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
            // not handled, nothing else to do here
        }
    }

    /**
     * The left and right arrow animations alternate: the end of one starts the other. Each
     * animation is loaded once and reused, and its listener is set again on every start.
     */
    private void startArrowLeftAnim() {
        subArrow.clearAnimation();
        if (arrowLeftAnim == null) {
            arrowLeftAnim = AnimationUtils.loadAnimation(this, R.anim.arrow_left_ani);
        }
        subArrow.startAnimation(arrowLeftAnim);
        arrowLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startArrowRightAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startArrowRightAnim() {
        subArrow.clearAnimation();
        if (arrowRightAnim == null) {
            arrowRightAnim = AnimationUtils.loadAnimation(this, R.anim.arrow_right_ani);
        }
        subArrow.startAnimation(arrowRightAnim);
        arrowRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startArrowLeftAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Width fills the screen and height is 25/36 of it, multiplied before dividing so integer
     * division truncates only once. For example, a width of 1080 gives 27000 / 36 = 750.
     */
    private void adjustVideoSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = ScreenUtil.screenWidth;
        layoutParams.height = 25 * ScreenUtil.screenWidth /36;
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Playback starts once the video is prepared. On completion the player restarts and looping is
     * turned on, so the clip repeats after its first run. The URI is built from the package name
     * and the raw resource id, and any exception from it is printed.
     */
    private void setupVideo(){
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        try {
            Uri uri = Uri.parse("android.resource://" + getPackageName()
                    + "/raw/" + R.raw.pear_year_with_sale);
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示订阅过的title
     */
    private void showSubscribedTitle(){
        // Switches to the subscribed heading and hides the title block.
        titleText.setText(CameraApp.getApplication().getText(R.string.sub_issub_title));
        titleLayout.setVisibility(View.GONE);
    }

    //动态更新继续按钮文案
    private void updateContinueButton(){
        // Both default-flag states show the plain continue text, and the option-off state shows
        // the plan detail text. Any other state leaves the layout's text untouched.
        if (ABTestManager.getInstance().isDefaultEnabled() ||
                ABTestManager.getInstance().isDefaultDisabled()){
            continueText.setText(R.string.sub_continue);
        }else if (ABTestManager.getInstance().isOptionOff()) {
            continueText.setText(R.string.sub_btn_detail);
        }
    }


    /**
     * Selection styling is always applied. The text then depends on the A/B state. With the
     * default flag enabled or disabled, the discount views are hidden and the tips show the total
     * price when it is non-empty. With the option off, the discount views show only when the row
     * is selected, the title carries the total, and the struck-through price comes from
     * formatPrice with the monthly string and 12. Any other state changes only the styling.
     */
    private void updateYearPlan(boolean selected, String preiceTotal, String priceMonth){
        yearTips.setVisibility(selected ? View.VISIBLE : View.GONE);
        yearLayout.setBackground( selected ? selectedBackground : unselectedBackground);
        yearCheck.setImageDrawable(selected ? checkedIcon : uncheckedIcon);
        yearTitle.setTextColor(selected ? getResources().getColor(R.color.sub_select_text_color) :
                getResources().getColor(R.color.sub_unselect_text_color));
        if ( ABTestManager.getInstance().isDefaultEnabled()){
            discountImage.setVisibility( View.GONE);
            discountText.setVisibility( View.GONE);
            yearTitle.setText(R.string.sub_btn_detail);
            if (!TextUtils.isEmpty(preiceTotal)){
                yearTips.setText(CameraApp.getApplication().getResources().
                        getString(R.string.sub_year_detail_1,preiceTotal));
            }
        }else if (ABTestManager.getInstance().isDefaultDisabled()){
            discountImage.setVisibility( View.GONE);
            discountText.setVisibility( View.GONE);
            yearTitle.setText(R.string.sub_btn_detail);
            if (!TextUtils.isEmpty(preiceTotal)){
                    yearTips.setText(CameraApp.getApplication().getResources().
                        getString(R.string.sub_year_detail_1,preiceTotal));
            }
        }else if (ABTestManager.getInstance().isOptionOff()){
            discountImage.setVisibility( selected ? View.VISIBLE : View.GONE);
            discountText.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(preiceTotal)){
                yearTitle.setText(CameraApp.getApplication().getResources().
                        getString(R.string.sub_one_year_str, preiceTotal));
                //原折扣价格计算
                String disCountPrice = SubscribeUtils.formatPrice(priceMonth,12f);
                discountText.setText(disCountPrice);
            }
            yearTips.setText(R.string.sub_year_detail_2);
        }

    }

    /**
     * An empty price keeps the month row's previous text, which lets selection taps restyle the
     * row without losing the loaded price.
     */
    private void updateMonthPlan(boolean selected, String preice){
        monthLayout.setBackground(selected ? selectedBackground : unselectedBackground);
        monthTips.setVisibility(selected ? View.VISIBLE : View.GONE);
        monthPrice.setTextColor(selected ? getResources().getColor(R.color.sub_select_text_color) :
                getResources().getColor(R.color.sub_unselect_text_color) );

        if (!TextUtils.isEmpty(preice)){
            monthPrice.setText(CameraApp.getApplication().getResources().
                    getString(R.string.sub_one_month_str,
                            preice));
        }
        monthCheck.setImageDrawable(selected ? checkedIcon : uncheckedIcon);
    }

    /**
     * Resumes the video when it is not playing, matching the pause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying()){
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when the VideoView reports it can pause.
        if (videoView != null && videoView.canPause()){
            videoView.pause();
        }
    }

    /**
     * Starts the screen with the two-resource flag off.
     */
    public static void startActivity(Context context, int entrance){

        startActivity(context, entrance, false);
    }

    public static void startActivity(Context context, int entrance, boolean isUseTwoResource){
        Intent intent = new Intent(context, SubscribeActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity Context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_entrance", entrance);
        intent.putExtra("extra_is_use_two_resource",isUseTwoResource);
        context.startActivity(intent);
    }
}
