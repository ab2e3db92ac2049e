/*
 * Builds the drinking-reminder result page. initView picks one of two layouts by the config's
 * drink-button value, fills in an ordinal cup line, plays a start Lottie clip that hands over to
 * an endless loop, builds the skip countdown and requests an ad. The countdown animator is created
 * in initView but only runs between onAttachedToWindow and onDetachedFromWindow. shouldBeCancel is
 * set before every deliberate cancel so the countdown's end handler, which Android also calls
 * after a cancel, does nothing. A drink tap swaps the tips for a row of glasses and loads the ad
 * again. Every close path ends in closeImmediate, which hands removal to the listener.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import internal.monetization.AnalyticsTracker;
import internal.monetization.report.ActionReporter;
import internal.monetization.layout.BaseLayout;

import mobi.melvono.BrightScreenConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.ResourceIds;
import mobi.melvono.nad.NativeAd;

@LocalLogTag("DrinkingResultPage")
public class DrinkingResultPage extends BaseLayout implements View.OnClickListener {
    private RelativeLayout mLayoutDrinkingPopView;
    private RelativeLayout waveViewContainer;
    private RelativeLayout mGlassContainer;

    private CountdownDrawable mCdDrawable;
    private ImageView skipImg;
    private Context mContext;
    private DrinkingResultPageListener mListener;
    private BrightScreenConfig mDrinkingConfig;
    private FrameLayout adContainer;
    private LottieAnimationView lottieView;

    private TextView whichCupOfWater;

    private RelativeLayout mLottieViewContainer;
    private LinearLayout mTextTips;
    private Button drinkButton;
    /**
     * True when the config's drink-button value is non-zero. drinkButton is only inflated, and so
     * only non-null, in that case, so each use of it is either guarded by this flag or reachable
     * only by clicking that button.
     */
    private boolean hasDrinkButton;
    private Animator mAnimator;
    /**
     * Read once in the constructor. 0 means the page closes itself when the countdown ends; any
     * other value keeps it open and turns the skip image into a close button.
     */
    private int actionAfterCountDown;
    private ScaleAnimation scaleAnimation;

    /**
     * Set just before each intentional cancel of mAnimator and cleared on attach. The countdown
     * end handler checks it so that a cancel is not treated as a finished countdown.
     */
    private boolean shouldBeCancel = false;

    /**
     * When true, opening the page records no show and the cup number is shown one higher; the show
     * is recorded on the drink tap instead.
     */
    private boolean onlyShow;

    /**
     * Once the drink button is tapped, this switches slotId() from "11000" to "12000", unless an
     * explicit adSlotId was given.
     */
    private boolean drinkClick = false;

    private String adSlotId;

    /**
     * Delegates with no explicit ad slot and onlyShow false, so the page records its own show in
     * initView.
     */
    public DrinkingResultPage(Context context, BrightScreenConfig brightScreenConfig, DrinkingResultPageListener listener) {
        this(context, brightScreenConfig, listener, null, false);
    }

    public DrinkingResultPage(Context context, BrightScreenConfig brightScreenConfig, DrinkingResultPageListener listener, String adSlotId, boolean onlyShow) {
        super(context);
        mContext = context;
        mDrinkingConfig = brightScreenConfig;
        mListener = listener;
        this.adSlotId = adSlotId;
        this.onlyShow = onlyShow;
        // The end-of-countdown action is fixed here from the config, so later config changes do
        // not affect this page.
        actionAfterCountDown = BrightScreenConfig.BrightScreenConfigAccessor.getEndOfPopCountDownActionLinkToResultPage(mDrinkingConfig);
    }

    @Override
    protected void init(View view) {
    }

    @Override
    protected int layoutId() {
        return 0;
    }

    /**
     * A non-empty adSlotId always wins. Otherwise the result depends on whether the drink button
     * has been tapped, so calls made before and after the tap can return different slots.
     */
    @Override
    protected String slotId() {
        if(!TextUtils.isEmpty(adSlotId)) {
            return adSlotId;
        }
        return drinkClick ? "12000" : "11000";
    }

    @Override
    protected int adLayoutId() {
        return ResourceIds.LayoutIds.monsdk_drinking_layout_result_ad;
    }

    /**
     * Fires when the one-shot start clip ends and replaces it with the loop clip repeating
     * forever. It removes itself at the end, so it runs at most once per registration and later
     * end events do not restart the loop.
     */
    Animator.AnimatorListener listener =new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            lottieView.cancelAnimation();
            lottieView.setAnimation("loop.json");
            lottieView.setImageAssetsFolder("loopImages/");
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.playAnimation();
            lottieView.removeAnimatorListener(listener);
        }
    };

    @Override
    public void initView() {

        // Skipped in onlyShow mode; the show is then recorded when the drink button is tapped.
        if(!onlyShow) {
            ActionReporter.recordShow(mContext, "Drinking", "fn_drinking");
        }

        if(BrightScreenConfig.BrightScreenConfigAccessor.getDrinkButton(mDrinkingConfig) == 0){
           hasDrinkButton = false;
        }else {
            hasDrinkButton = true;
        }

        LocalLog.d("hasDrinkButton = " + hasDrinkButton);
        // The button starts invisible. It is revealed with the scale animation when the countdown
        // finishes, or at once if the countdown is off.
        if(hasDrinkButton) {
            mLayoutDrinkingPopView = (RelativeLayout) inflate(mContext, ResourceIds.LayoutIds.monsdk_drinking_layout_result_page, null);

            drinkButton = (Button) mLayoutDrinkingPopView.findViewById(ResourceIds.ViewIds.drink);

            drinkButton.setOnClickListener(this);
            drinkButton.setVisibility(View.INVISIBLE);

        }else {
              mLayoutDrinkingPopView = (RelativeLayout) inflate(mContext, ResourceIds.LayoutIds.monsdk_drinking_layout_result_page_without_drinkbutton_, null);

        }

        // The findViewById calls below search this view's children, so they only find anything
        // after the inflated layout has been added here. Both layouts must contain every one of
        // these ids.
        addView(mLayoutDrinkingPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        skipImg = (ImageView) findViewById(ResourceIds.ViewIds.monsdk_drinking_pop_img_skip);

        whichCupOfWater = (TextView) findViewById(ResourceIds.ViewIds.tips_which_cup_of_water);

        adContainer = (FrameLayout) findViewById(ResourceIds.ViewIds.monsdk_drinking_result_ad_container);

        lottieView = (LottieAnimationView) findViewById(ResourceIds.ViewIds.animation_view);

        waveViewContainer = (RelativeLayout) findViewById(ResourceIds.ViewIds.wave_view_root);
        mCdDrawable = new CountdownDrawable(3,-1,-1,Color.GRAY,5 ,Color.GRAY);

        skipImg.setImageDrawable(mCdDrawable);

        // 设置第几次喝水

        int i = ActionReporter.getShowCount(mContext, "sp_Drinking", "fn_drinking");

        // Example: a stored count of 2 shows "2nd" normally and "3rd" in onlyShow mode, where no
        // show was recorded above.
        if(!onlyShow) {

            whichCupOfWater.setText( i + generateGlassNum(i));

        }else {
            whichCupOfWater.setText(i + 1 + generateGlassNum(i+ 1));
        }


        // 设置显示waterGlass
        mGlassContainer = (RelativeLayout) findViewById(ResourceIds.ViewIds.water_glasses_container);

        // The glasses row stays hidden until showWaterStates; until then the tips and the Lottie
        // area are what is visible.
        mGlassContainer.setVisibility(GONE);
        mTextTips = (LinearLayout) findViewById(ResourceIds.ViewIds.text_tips);
        mTextTips.setVisibility(View.VISIBLE);
        mLottieViewContainer = (RelativeLayout) findViewById(ResourceIds.ViewIds.monsdk_drinking_lottie_view_container);
        mLottieViewContainer.setVisibility(View.VISIBLE);
        scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, ResourceIds.AnimIds.scale);

        // The start clip plays once; listener swaps in the loop clip when it ends.
        lottieView.setAnimation("start.json");
        lottieView.setImageAssetsFolder("startImages/");
        lottieView.playAnimation();
        lottieView.addAnimatorListener(listener);



        // 启动
        if (mAnimator != null) mAnimator.cancel();

        skipImg.setVisibility(VISIBLE);
        // Null when the countdown is turned off, and every later use of mAnimator checks for that.
        // The animator is started in onAttachedToWindow, not here.
        mAnimator = prepareAnimator();

        // First ad request, made while drinkClick is still false.
        loadAd(adContainer);

    }

    /**
     * Returns a set of two linear animators on the countdown drawable. When the configured time is
     * 0 it sets up the no-countdown state instead and returns null.
     */
    private Animator prepareAnimator() {

        AnimatorSet set = new AnimatorSet();
        // 倒计时
        long countDownTime = BrightScreenConfig.BrightScreenConfigAccessor.getCountDownTime(mDrinkingConfig);
        // With the countdown off, the drink button and the close icon appear immediately. The skip
        // image is set to a fixed 55 by 55 pixels because there is no countdown size to shrink
        // from.
        if (countDownTime == 0) {
            LocalLog.d("drinkingpop countDown time Function is closed");

            if (hasDrinkButton) {
                drinkButton.setVisibility(View.VISIBLE);
                drinkButton.startAnimation(scaleAnimation);
            }

            ViewGroup.LayoutParams layoutParams = skipImg.getLayoutParams();
            layoutParams.width = 55;
            layoutParams.height = 55;
            skipImg.setLayoutParams(layoutParams);
            skipImg.setImageResource(ResourceIds.ImageIds.monsdk_drinking_cancel);
            skipImg.setOnClickListener(this);
            return null;
        }

        // Example: 5000 ms gives 5, so the number runs from 5 to 0 while progress falls from 1 to
        // 0 over the same 5 seconds. A fraction is truncated, so 3500 ms starts at 3, and times
        // below 1000 ms start at 0.
        int countDownSeconds = (int) (countDownTime / 1000);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1.0f, 0.0f);
        objectAnimator1.setDuration(countDownTime);
        objectAnimator1.setInterpolator(new LinearInterpolator());
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Android calls onAnimationEnd after a cancel too; this flag keeps a cancel from
                // revealing the button or closing the page.
                if (shouldBeCancel) return;

                if(hasDrinkButton) {
                    drinkButton.setVisibility(View.VISIBLE);
                    drinkButton.startAnimation(scaleAnimation);
                }

                // The flag is set before cancelling, so the cancel cannot run this handler's work
                // a second time.
                if(actionAfterCountDown == 0) {

                    if (mAnimator != null) {
                        shouldBeCancel = true;
                        mAnimator.cancel();
                    }
                    closeImmediate();
                }else {

                    // The close icon is drawn at 80% of the current skip size, so 60 by 60 pixels
                    // becomes 48 by 48. A tap on it then goes through onClick's skip branch and
                    // closes the page.
                    ViewGroup.LayoutParams layoutParams = skipImg.getLayoutParams();
                    layoutParams.width = (int) (skipImg.getWidth() * 0.8);
                    layoutParams.height = (int) (skipImg.getHeight() * 0.8);
                    skipImg.setLayoutParams(layoutParams);
                    skipImg.setImageResource(ResourceIds.ImageIds.monsdk_drinking_cancel);
                    skipImg.setOnClickListener(DrinkingResultPage.this);
                }
            }

            // Any cancel, including the one on detach, hides the skip image, and nothing in this
            // class makes it visible again.
            @Override
            public void onAnimationCancel(Animator animation) {
                skipImg.setVisibility(GONE);
                return;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofInt(mCdDrawable, "showNumber", countDownSeconds, 0);

        objectAnimator2.setDuration(countDownTime);
        objectAnimator2.setInterpolator(new LinearInterpolator());
        set.playTogether(objectAnimator1, objectAnimator2);
        return set;
    }

    /**
     * Once an ad has loaded, the wave area is hidden.
     */
    @Override
    protected void adLoaded(NativeAd nativeAd) {
        super.adLoaded(nativeAd);
        waveViewContainer.setVisibility(View.GONE);
    }

    /**
     * Returns without calling back when the page has no parent or there is no listener. The Lottie
     * loop is stopped before the callback, and any exception is logged rather than thrown.
     */
    private void closeImmediate() {
        try {
            if (getParent() == null)
                return;
            if (mListener == null)
                return;

            if (null != lottieView) {

                if (lottieView.isAnimating()) {
                    lottieView.cancelAnimation();
                }
            }
            mListener.closeViewCallback();
        } catch (Exception e) {
            LocalLog.w("closeImmediate", e);
        }
    }

    /**
     * Both analytics calls use slotId() as it stands at attach time. Each attach also resets the
     * flag and starts the countdown from the beginning.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalyticsTracker.trackResultPage("drinking_result", slotId());
        AnalyticsTracker.trackPageAdSlot("DrinkingResultPage", slotId(), null);
        if (mAnimator != null) {
            shouldBeCancel = false;
            mAnimator.start();
        }

    }

    /**
     * Stops the countdown with the flag set, so leaving the window neither reveals the button nor
     * closes the page.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }

    /**
     * Both checks run for every click. Only the skip image and the drink button are given this
     * listener, so at most one branch matches.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.ViewIds.monsdk_drinking_pop_img_skip) {
            if (mAnimator != null) {
                shouldBeCancel = true;
                mAnimator.cancel();
            }
            closeImmediate();
        }

        if ( id == ResourceIds.ViewIds.drink) {

            // In onlyShow mode initView recorded no show, so the tap is counted here, before
            // showWaterStates reads the count.
            if(onlyShow){

                // 统计本次点击,
                ActionReporter.recordShow(mContext, "Drinking", "fn_drinking");
            }

            drinkClick = true;

            showWaterStates();
        }
    }

    /**
     * Shows the glasses and hides the tips and the Lottie area. It uses drinkButton without a
     * check, which holds because it is only reached from that button's own click.
     */
    private void showWaterStates() {

        mGlassContainer.setVisibility(VISIBLE);

        mTextTips.setVisibility(GONE);
        mLottieViewContainer.setVisibility(GONE);
        drinkButton.clearAnimation();
        drinkButton.setVisibility(View.INVISIBLE);

        try {

            // The count is capped at 8. Example: with a count of 3 and eight glass slots, slots 0
            // to 2 are marked drunk with labels 1 to 3, and slots 3 to 7 are marked not drunk with
            // labels 4 to 8.
            int count = ActionReporter.getShowCount(mContext, "sp_Drinking", "fn_drinking");
            if (count > 8) count = 8;
            if(null == mGlassContainer) return;
            // The ad is requested again only when the glasses container has children, and this
            // time drinkClick is already true.
            if (mGlassContainer.getChildCount() > 0) {
                for (int position = 0; position < mGlassContainer.getChildCount(); position++) {
                    // Each glass slot must be a RelativeLayout holding an ImageView first and a
                    // CustomTextView second. Any other shape throws, and the empty catch below
                    // swallows it, leaving the remaining slots and the ad request skipped.
                    RelativeLayout child1 = (RelativeLayout) mGlassContainer.getChildAt(position);

                    if (position < count) {
                        if (child1 != null && child1.getChildCount() > 0) {
                            ImageView child01 = (ImageView) child1.getChildAt(0);

                            CustomTextView child11 = (CustomTextView) child1.getChildAt(1);

                            child01.setImageResource(ResourceIds.ImageIds.monsdk_already_drink);
                            child11.setText(String.valueOf(position + 1));
                            child11.setStrokeColor(mContext.getResources().getColor(ResourceIds.ColorIds.white));
                            child11.setStrokeWidth(3.0f);
                            child11.setTextColor(mContext.getResources().getColor(ResourceIds.ColorIds.monsdk_drinking_num_drink));
                        }
                    } else {
                        // 将第n + 1 个杯子设置为未喝
                        if (child1 != null && child1.getChildCount() > 0) {

                            ImageView child2 = (ImageView) child1.getChildAt(0);

                            CustomTextView child22 = (CustomTextView) child1.getChildAt(1);

                            child2.setImageResource(ResourceIds.ImageIds.monsdk_not_drink);
                            child22.setText(String.valueOf(position + 1));
                            child22.setStrokeColor(mContext.getResources().getColor(ResourceIds.ColorIds.white));
                            child22.setStrokeWidth(3.0f);
                            child22.setTextColor(mContext.getResources().getColor(ResourceIds.ColorIds.monsdk_drinking_num_not_drink));
                        }
                    }
                }
                // 填充广告
                loadAd(adContainer);
            }


        }catch (Exception e){

        }


    }

    /**
     * An ad click closes the page the same way the skip image does.
     */
    @Override
    protected void adClicked() {
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
        closeImmediate();
    }

    /**
     * Numbers ending in 1, 2 and 3 get their own suffix, except those ending in 11 to 13. Every
     * other number, including 0, gets "th".
     */
    private String generateGlassNum(int count){
        // Examples: 1 gives "st", 22 gives "nd", 113 gives "th" because 113 % 100 is 13, and 0
        // gives "th". A negative count leaves a negative remainder, so -1 also gives "th".
        int mod100 = count % 100;
        if (mod100 >= 11 && mod100 <= 13) {
            return "th";
        }
        switch (count % 10){
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Implemented by whoever hosts the page; closeImmediate calls it, and that is the only way
     * this class closes itself.
     */
    public interface DrinkingResultPageListener {
        void closeViewCallback();
    }
}
