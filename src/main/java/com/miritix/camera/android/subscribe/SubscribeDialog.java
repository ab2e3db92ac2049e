/*
 * Shows a full-screen subscription dialog where the user picks a monthly or yearly plan, watches a
 * looping video and starts a purchase through SubscribeController. onCreate chooses a default
 * yearly product id from the ABTestManager flags, creates the controller with a BillingListener,
 * and then binds the views and draws the initial yearly-selected state. The listener's callbacks
 * drive the dialog afterwards: they fill in prices, switch between the subscribed and unsubscribed
 * layouts, show or hide a progress dialog and react to purchase results. Two fields carry state
 * between these paths: skuId, rewritten by clicks, the listener and the exit flow, and
 * subscribeState, which picks the analytics event logged on clicks and on success.
 */
package com.miritix.camera.android.subscribe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.miritix.camera.android.application.ABTestManager;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.subscribe.billing.BillingListener;
import com.miritix.camera.android.subscribe.billing.SubscribeController;
import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SkuDetails;
import com.miritix.camera.android.subscribe.view.ConfirmDialog;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DialogUtil;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付对话框
 */
public class SubscribeDialog extends Dialog implements View.OnClickListener {
    private VideoView videoView;
    private BaseActivity activity;
    private SubscribeController purchaseManager;
    private ImageView arrowIcon;
    private ImageView closeIcon;
    private TextView detailText;
    private TextView effectText;
    /**
     * Each animation is loaded once on first use and then reused for every swing of the arrow.
     */
    private Animation arrowLeftAnim, arrowRightAnim;
    private TextView titleText;
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Product id handed to purchase(); onCreate, option clicks, setSubscriptions and handleExit
     * all reassign it, so its value is whichever of them ran last.
     */
    private String skuId = "com.miritix.camera.android.yearlynormalvip";
    private LinearLayout yearLayout;
    private LinearLayout monthLayout;
    private TextView monthPrice;
    private TextView monthTips, yearTitle;
    private TextView yearTips;
    private ImageView monthCheck, yearCheck;
    private LinearLayout subscribedLayout, unsubscribedLayout;
    private View expandView;
    private LinearLayout subLayout;
    private TextView continueText;
    /**
     * Created on the first setProcessing(true) and then re-shown on later calls instead of being
     * rebuilt.
     */
    private ProgressDialog progressDialog;
    /**
     * Last map delivered by setSubscriptions, keyed by product id; it stays null until then, and
     * handleExit treats null or empty as having no price to offer.
     */
    private Map<String, SkuDetails> skuMap;
    private LinearLayout titleLayout;
    private TextView discountText;
    private View discountIcon;
    /**
     * These four drawables are loaded once in onCreate and shared by updateYearOption and
     * updateMonthOption to draw the selected and unselected states.
     */
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    /**
     * -1 means not subscribed or an unrecognised type; 0 and 1 are copied from
     * SubscribeUtils.getSubscriptionType() by applySubscribeStatus. It stays -1 for a non-VIP
     * user.
     */
    private int subscribeState = -1;

    /**
     * This constructor leaves activity unassigned; only the one-argument constructor below sets
     * it.
     */
    public SubscribeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SubscribeDialog(Context context) {
        this(context, R.style.DialogTheme);
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) context;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_dalog_layout);
        // Plain yearly id when isDefaultEnabled or isOptionOff holds, otherwise the 99 variant;
        // the same rule is repeated in setSubscriptions, updatePrices, handleExit and the year
        // click, so any change must touch all five.
        if (ABTestManager.getInstance().isDefaultEnabled() || ABTestManager.getInstance().isOptionOff()) {
            skuId = "com.miritix.camera.android.yearlynormalvip";
        } else {
            skuId = "com.miritix.camera.android.yearlynormalvip99";
        }
        //统计页面启动
        TalkingDataTracker.onEventWithLabel(activity, "SubscribePageShow", "12");
        AppsFlyerTracker.trackEventWithLabel(activity, "SubscribePageShow", "12");

        // The listener callbacks below update this dialog's views and fields; the trailing 0 is
        // passed through to the controller unchanged.
        purchaseManager = new SubscribeController(this.activity, new BillingListener() {
            @Override
            public void setSubscribed(boolean workService) {
                Logger.debug("SubsDialog", "onPurchaseFailed");
                if (!workService && activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_google_play_init_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPurchased(String sku, boolean consumed) {
                Logger.debug("SubsDialog", "onPurchaseFailed");
                // Which success event is logged depends on subscribeState: -1 logs SubscribeSucc
                // (the type name to one tracker, the current sku to the other), 1 logs
                // SubscribeExtendSucc, and 0 logs nothing.
                if (subscribeState == -1) {
                    TalkingDataTracker.onEventWithLabel(activity, "SubscribeSucc", "12&&" + SubscribeUtils.getSubscriptionTypeName());
                    AppsFlyerTracker.trackEventWithLabel(activity, "SubscribeSucc", "12&&" + SubscribeUtils.getCurrentSku());
                } else if (subscribeState == 1) {
                    TalkingDataTracker.onEvent(activity, "SubscribeExtendSucc");
                    AppsFlyerTracker.trackEvent(activity, "SubscribeExtendSucc");
                }
                // The toast and dismiss are skipped when the activity is gone or finishing.
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_paly_Success), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onSkuChanged(String sku) {
                Logger.debug("SubsDialog", "onPurchaseFailed");
                if (activity != null && !activity.isFinishing()) {
                    // Shows the sub_play_Failed toast, but only while the activity is alive.
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_play_Failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void setSubscriptions(Map<String, SkuDetails> map) {
                // The map is kept so that handleExit can later look up the yearly price for its
                // confirm dialog.
                SubscribeDialog.this.skuMap = map;
                if (VipManager.isVip()) {
                    subscribedLayout.setVisibility(View.VISIBLE);
                    unsubscribedLayout.setVisibility(View.GONE);
                    int subscriptionType = SubscribeUtils.getSubscriptionType();
                    titleText.setText(CameraApp.getApplication().getText(R.string.sub_issub_title));
                    // Type 1 turns the button into an extend action and resets skuId to the yearly
                    // rule, so extending always buys the yearly product chosen by the flags.
                    if (subscriptionType == 1) {
                        //更新按钮文案
                        continueText.setText(CameraApp.getApplication().getText(R.string.sub_extend));
                        expandView.setVisibility(View.VISIBLE);
                        SubscribeHelper.getInstance().getYearSubscribe();
                        if (!ABTestManager.getInstance().isDefaultEnabled() && !ABTestManager.getInstance().isOptionOff()) {
                            skuId = "com.miritix.camera.android.yearlynormalvip99";
                        } else {
                            skuId = "com.miritix.camera.android.yearlynormalvip";
                        }
                        arrowIcon.clearAnimation();
                        arrowIcon.setVisibility(View.GONE);
                    } else if (subscriptionType == 0) {
                        setYearSubscribed(true);
                    } else {
                        arrowIcon.setVisibility(View.GONE);
                        subLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Non-VIP users get the prices filled in and the plan picker shown.
                    updatePrices(map);
                    subscribedLayout.setVisibility(View.GONE);
                    unsubscribedLayout.setVisibility(View.VISIBLE);
                }

            }


            @Override
            public void setProcessing(boolean load) {
                // Any Throwable from showing or dismissing the progress dialog is swallowed, so
                // such a failure never propagates back into the controller's callback.
                try {
                    if (load) {
                        if (progressDialog == null) {
                            progressDialog = DialogUtil.showProgressDialog(activity, true, false);
                        } else {
                            progressDialog.show();
                        }
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Throwable t) {

                }

            }
        }, 0);
        purchaseManager.setup();
        // Stretches the dialog window to the full screen; the theme alone does not set this size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        arrowIcon = (ImageView) findViewById(R.id.iv_sub_arrow);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        detailText = (TextView) findViewById(R.id.tv_detail);
        effectText = (TextView) findViewById(R.id.tv_effect);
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
        subscribedLayout = (LinearLayout) findViewById(R.id.ll_subed);
        unsubscribedLayout = (LinearLayout) findViewById(R.id.ll_unsub);
        expandView = findViewById(R.id.vv_expand);
        titleText = (TextView) findViewById(R.id.tv_title);
        videoView = (VideoView) findViewById(R.id.video_view);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        discountText = (TextView) findViewById(R.id.discount_tv);
        // ORs the strike-through flag into the existing paint flags so the other flags are kept;
        // the crossed-out text is the discount price shown in the option-off variant.
        discountText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | discountText.getPaint().getFlags());
        discountIcon = findViewById(R.id.sub_discount_iv);
        selectedBackground = CameraApp.getApplication().getResources().getDrawable(R.drawable.subscride_month_or_year_bg);
        unselectedBackground = CameraApp.getApplication().getResources().getDrawable(R.drawable.subscride_month_or_year_bg_unenable);
        checkedIcon = CameraApp.getApplication().getResources().getDrawable(R.mipmap.icon_sub_checked);
        uncheckedIcon = CameraApp.getApplication().getResources().getDrawable(R.mipmap.icon_sub_unchecked);
        setupVideoLayout();
        yearLayout.setEnabled(true);

        subLayout = (LinearLayout) findViewById(R.id.ll_sub);
        subLayout.setOnClickListener(this);
        continueText = (TextView) findViewById(R.id.tv_cont);
        closeIcon.setOnClickListener(this);
        // Initial state: yearly selected, monthly not. The empty prices leave the price texts as
        // the layout defines them until updatePrices supplies real values.
        updateMonthOption(false, "");
        updateYearOption(true, "", "");
        updateSubscribeButton();
        // Sets subscribeState from the VIP status before any click or purchase callback reads it.
        applySubscribeStatus(VipManager.isVip());
        animateArrowLeft();
        setDetailTexts();
    }

    @Override
    public void show() {
        // The video is started after the window is shown, and again on every later call to show().
        super.show();
        startVideo();
    }

    /**
     * Fills the month price first because its string is also needed by the yearly option. The
     * helper lists only gate each lookup; their contents are not read. The month id follows a
     * three-way rule: plain when isDefaultEnabled, 1299 when isDefaultDisabled, otherwise 3399. A
     * missing month entry leaves monthPriceStr as "".
     */
    private void updatePrices(Map<String, SkuDetails> map) {
        List<String> month = SubscribeHelper.getInstance().getMonthSubscribe();
        String monthPriceStr = "";
        if (month != null && month.size() > 0) {
            SkuDetails monthSkuDetails = null;
            monthSkuDetails = map.get(ABTestManager.getInstance().isDefaultEnabled() ? "com.miritix.camera.android.monthlynormalvip" : (ABTestManager.getInstance().isDefaultDisabled() ? "com.miritix.camera.android.monthlynormalvip1299" : "com.miritix.camera.android.monthlynormalvip3399"));

            if (monthSkuDetails != null) {
                monthPriceStr = monthSkuDetails.getPrice();
                updateMonthOption(false, monthSkuDetails.getPrice());
            }
        }


        List<String> year = SubscribeHelper.getInstance().getYearSubscribe();

        if (year != null && year.size() > 0) {
            SkuDetails yearSkuDetails = null;
            // The yearly id uses a different rule from the month id. For example, with
            // isDefaultDisabled true and isOptionOff false, month resolves to 1299 while year
            // resolves to the 99 variant.
            if (ABTestManager.getInstance().isDefaultEnabled() || ABTestManager.getInstance().isOptionOff()) {
                yearSkuDetails = map.get("com.miritix.camera.android.yearlynormalvip");
            } else {
                yearSkuDetails = map.get("com.miritix.camera.android.yearlynormalvip99");
            }
            if (yearSkuDetails != null) {
                // Passes selected=true, so the yearly option is drawn selected whenever prices
                // arrive, even if the month option had been tapped.
                updateYearOption(true, yearSkuDetails.getPrice(), monthPriceStr);
            }
        }
    }

    /**
     * true hides the buy button with INVISIBLE, which keeps its space in the layout, shows the
     * expand view and stops the arrow; false reverses this and restarts the arrow loop.
     */
    private void setYearSubscribed(boolean isYearSub) {
        if (isYearSub) {
            expandView.setVisibility(View.VISIBLE);
            subLayout.setVisibility(View.INVISIBLE);
            arrowIcon.clearAnimation();
            arrowIcon.setVisibility(View.GONE);
        } else {
            expandView.setVisibility(View.GONE);
            subLayout.setVisibility(View.VISIBLE);
            animateArrowLeft();
        }

    }


    /**
     * Acts only for subscribed users; for others subscribeState keeps its initial -1. Type 0 hides
     * the buy button and clears the arrow animation but, unlike setYearSubscribed, leaves the
     * arrow visible.
     */
    private void applySubscribeStatus(boolean isSubscribe) {
        if (isSubscribe) {
            int subscriptionType = SubscribeUtils.getSubscriptionType();
            this.subscribeState = subscriptionType;
            if (subscriptionType == 1) {
                titleText.setText(CameraApp.getApplication().getText(R.string.sub_issub_title));
                continueText.setText(CameraApp.getApplication().getText(R.string.sub_extend));
                expandView.setVisibility(View.VISIBLE);
                subscribedLayout.setVisibility(View.VISIBLE);
                unsubscribedLayout.setVisibility(View.GONE);
                arrowIcon.clearAnimation();
                arrowIcon.setVisibility(View.GONE);
                this.subscribeState = 1;
            } else if (subscriptionType == 0) {
                expandView.setVisibility(View.VISIBLE);
                subLayout.setVisibility(View.INVISIBLE);
                arrowIcon.clearAnimation();
                this.subscribeState = 0;
            } else {
                this.subscribeState = -1;
            }
        }
    }

    @Override
    public void dismiss() {
        // The window closes first, then the progress dialog, the controller, the host's bottom UI
        // and the video are cleaned up. This method is also reached from onPurchased and from
        // every handleExit path except the confirm dialog.
        super.dismiss();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (purchaseManager != null) {
            purchaseManager.dispose();
        }

        if (activity != null) {
            activity.hideBottomUIMenu();
        }

        // stopPlayback is called only while the video is playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

    }

    /**
     * Each center string is inserted into its format string and then located with indexOf to place
     * the style_free span. For example, with center "FREE" and format "Try %s now", the result
     * "Try FREE now" gets the span at 4..8. The format strings must contain the center text,
     * because indexOf returning -1 would give an invalid span start.
     */
    private void setDetailTexts() {
        String detail1 = CameraApp.getApplication().getResources().getString(R.string.sub_detail_one);
        String detail1_c = CameraApp.getApplication().getResources().getString(R.string.sub_detail_one_center);
        String detail1Str = String.format(detail1, detail1_c);
        SpannableString styledText = new SpannableString(detail1Str);
        int start1 = detail1Str.indexOf(detail1_c);
        styledText.setSpan(new TextAppearanceSpan(getContext(), R.style.style_free), start1, start1 + detail1_c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        effectText.setText(styledText);
        String detail2_c = CameraApp.getApplication().getResources().getString(R.string.sub_detail_two_center);
        // Uses getString with a format argument, which gives the same formatting as String.format
        // above.
        String detail2 = CameraApp.getApplication().getResources().getString(R.string.sub_detail_two_left, detail2_c);
        int start2 = detail2.indexOf(detail2_c);
        SpannableString styledText2 = new SpannableString(detail2);
        styledText2.setSpan(new TextAppearanceSpan(getContext(), R.style.style_free), start2, start2 + detail2_c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailText.setText(styledText2);
    }

    /**
     * Returns the controller's answer, or false when no controller exists yet.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (purchaseManager != null) {
            return purchaseManager.handleActivityResult(requestCode, resultCode, data);

        }
        return false;
    }

    /**
     * The left and right animations call each other from onAnimationEnd, so the arrow swings back
     * and forth without end. The listener is attached after startAnimation and replaced on every
     * call.
     */
    private void animateArrowLeft() {
        arrowIcon.clearAnimation();
        if (arrowLeftAnim == null) {
            arrowLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_left_ani);
        }
        arrowIcon.startAnimation(arrowLeftAnim);
        arrowLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateArrowRight();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void animateArrowRight() {
        arrowIcon.clearAnimation();
        if (arrowRightAnim == null) {
            arrowRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_right_ani);
        }
        arrowIcon.startAnimation(arrowRightAnim);
        arrowRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateArrowLeft();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit flow as the close icon.
        handleExit();
    }


    /**
     * When the "isSecond_confirm" preference is true and the user is not VIP, a ConfirmDialog
     * offers the yearly plan. Confirm buys the current skuId, and cancel dismisses this dialog.
     * The offer appears only if the year list is non-empty and skuMap holds details for the yearly
     * id; every other path simply dismisses.
     */
    private void handleExit() {
        boolean isSecondConfirm = PrefsUtil.getBoolean(CameraApp.getApplication(),
                "isSecond_confirm", false);
        if (isSecondConfirm && !VipManager.isVip()) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    verifyPurchaseInit();
                }

                @Override
                public void onCancel() {
                    SubscribeDialog.this.dismiss();
                }
            });
            List<String> year = SubscribeHelper.getInstance().getYearSubscribe();

            if (year != null && year.size() > 0) {
                // skuId is reset to the yearly id here, so confirming buys the yearly plan even if
                // the month option was selected.
                if (ABTestManager.getInstance().isDefaultEnabled() || ABTestManager.getInstance().isOptionOff()) {
                    skuId = "com.miritix.camera.android.yearlynormalvip";
                } else {
                    skuId = "com.miritix.camera.android.yearlynormalvip99";
                }

                if (skuMap != null && skuMap.size() > 0) {
                    SkuDetails detail = skuMap.get(skuId);
                    if (detail != null) {
                        // The price amount, the display price and the literal 12 go to the confirm
                        // dialog, while this dialog stays open behind it.
                        dialog.showWithPrice(detail.getPriceAmount(), detail.getPrice(), 12);
                    } else {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil counts as too fast for the same view id are ignored.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                handleExit();
                break;
            case R.id.ll_month:
                // Same three-way month rule as updatePrices, so the id bought matches the price
                // shown.
                if (ABTestManager.getInstance().isDefaultEnabled()) {
                    skuId = "com.miritix.camera.android.monthlynormalvip";
                } else if (ABTestManager.getInstance().isDefaultDisabled()) {
                    skuId = "com.miritix.camera.android.monthlynormalvip1299";
                } else {
                    skuId = "com.miritix.camera.android.monthlynormalvip3399";
                }
                // Only the selection visuals change; the empty prices keep the price texts that
                // updatePrices already set.
                updateMonthOption(true, "");
                updateYearOption(false, "", "");
                break;
            case R.id.ll_year:
                if (ABTestManager.getInstance().isDefaultEnabled() || ABTestManager.getInstance().isOptionOff()) {
                    skuId = "com.miritix.camera.android.yearlynormalvip";
                } else {
                    skuId = "com.miritix.camera.android.yearlynormalvip99";
                }
                updateYearOption(true, "", "");
                updateMonthOption(false, "");
                break;
            case R.id.ll_sub:
                onSubscribeClick();
                break;
        }
    }

    private void verifyPurchaseInit() {
        // Used by the confirm dialog; it only reports a failed start and logs no analytics.
        boolean bSuccess = purchaseManager.purchase(skuId);
        if (!bSuccess) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_google_play_init_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSubscribeClick() {
        // The purchase starts before the click is logged. State 1 logs an extend click and state
        // -1 logs a continue click (the type name to one tracker, the raw sku to the other); state
        // 0 logs nothing.
        boolean isInitSuccess = purchaseManager.purchase(skuId);
        if (this.subscribeState == 1) {
            //统计点击
            TalkingDataTracker.onEvent(activity, "SubscribeExtendCli");
            AppsFlyerTracker.trackEvent(activity, "SubscribeExtendCli");
        } else if (this.subscribeState == -1) {
            //统计点击
            TalkingDataTracker.onEventWithLabel(activity, "SubscribeContinueCli", "12&&" + SubscribeUtils.getTypeName(SubscribeUtils.getTypeForSku(skuId)));
            AppsFlyerTracker.trackEventWithLabel(activity, "SubscribeContinueCli", "12&&" + skuId);
        }
        if (!isInitSuccess) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.sub_google_play_init_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupVideoLayout() {
        // The cast requires the video view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        layout.width = ScreenUtil.screenWidth;
        // Fixes a 36:25 aspect from the screen width; for example, a width of 1080 gives a height
        // of 1080 * 25 / 36 = 750.
        layout.height = ScreenUtil.screenWidth * 25 / 36;
        videoView.setLayoutParams(layout);
        WindowManager.LayoutParams windowManager = getWindow().getAttributes();
        // A dimAmount of 0 stops the window behind from being darkened.
        windowManager.dimAmount = 0;
        getWindow().setAttributes(windowManager);

    }

    private void startVideo() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The first completion restarts playback and turns on looping, so the player
                // repeats by itself from then on.
                mp.start();
                mp.setLooping(true);
            }
        });
        try {
            // The URI is built from the host package name and a raw resource path; any exception
            // is printed and the video simply does not play.
            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/2131689484");
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isDefaultEnabled or isDefaultDisabled shows sub_continue, and isOptionOff shows
     * sub_btn_detail; when none of the flags holds, the layout's own text stays.
     */
    private void updateSubscribeButton() {
        if (ABTestManager.getInstance().isDefaultEnabled() || ABTestManager.getInstance().isDefaultDisabled()) {
            continueText.setText(R.string.sub_continue);
        } else if (ABTestManager.getInstance().isOptionOff()) {
            continueText.setText(R.string.sub_btn_detail);
        }

    }

    /**
     * Selection visuals are drawn first, then the text for the active flag variant. Both default
     * variants hide the discount views and show the price in the tips. The option-off variant
     * shows the price in the title, the struck-through SubscribeUtils.formatPrice result for
     * monthPrice and 12.0F, and the discount views only when selected. An empty price leaves the
     * existing texts as they are.
     */
    private void updateYearOption(boolean selected, String price, String monthPrice) {
        yearTips.setVisibility(selected ? View.VISIBLE : View.GONE);
        yearLayout.setBackground(selected ? selectedBackground : unselectedBackground);
        yearCheck.setImageDrawable(selected ? checkedIcon : uncheckedIcon);
        yearTitle.setTextColor(selected ? activity.getResources().getColor(R.color.sub_select_text_color) : activity.getResources().getColor(R.color.sub_unselect_text_color));
        if (ABTestManager.getInstance().isDefaultEnabled()) {
            discountIcon.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            yearTitle.setText(R.string.sub_btn_detail);
            if (!TextUtils.isEmpty(price)) {
                yearTips.setText(CameraApp.getApplication().getResources().getString(R.string.sub_year_detail_1, price));
            }
        } else if (ABTestManager.getInstance().isDefaultDisabled()) {

            discountIcon.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);

            yearTitle.setText(R.string.sub_btn_detail);
            if (!TextUtils.isEmpty(price)) {
                yearTips.setText(CameraApp.getApplication().getResources().getString(R.string.sub_year_detail_1, price));
            }
        } else if (ABTestManager.getInstance().isOptionOff()) {

            discountIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            discountText.setVisibility(selected ? View.VISIBLE : View.GONE);

            if (!TextUtils.isEmpty(price)) {

                yearTitle.setText(CameraApp.getApplication().getResources().getString(R.string.sub_one_year_str, price));

                String discountFormatPrice = SubscribeUtils.formatPrice(monthPrice, 12.0F);
                discountText.setText(discountFormatPrice);

            }
            // In the option-off variant the tips always get this fixed string, whether or not a
            // price was passed.
            yearTips.setText(R.string.sub_year_detail_2);
        }
    }

    /**
     * The price text is rewritten only for a non-empty price, so selection-only calls that pass ""
     * keep the last price shown.
     */
    private void updateMonthOption(boolean selected, String price) {
        monthLayout.setBackground(selected ? selectedBackground : unselectedBackground);
        monthTips.setVisibility(selected ? View.VISIBLE : View.GONE);
        monthPrice.setTextColor(selected ? activity.getResources().getColor(R.color.sub_select_text_color) : activity.getResources().getColor(R.color.sub_unselect_text_color));
        if (!TextUtils.isEmpty(price)) {
            monthPrice.setText(CameraApp.getApplication().getResources().getString(R.string.sub_one_month_str, price));
        }
        monthCheck.setImageDrawable(selected ? checkedIcon : uncheckedIcon);
    }


}
