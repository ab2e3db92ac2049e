/*
 * Shows a reward variant of the cleaner pop-up: a Lottie animation, a clean button that shows a
 * reward ad before jumping, a no-thanks button, and a countdown ring on a skip image that becomes
 * a close icon when the countdown finishes. Construction builds the views, prepares the countdown
 * and may preload the reward ad with id "00206"; attaching starts the countdown and detaching
 * cancels it. jump closes the pop-up through the listener declared in CleanerPopView and launches
 * an activity route chosen by the config's target display value. closeImmediate also stops and
 * drops the Lottie animation, so repeat calls only repeat the listener check.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.ad.RewardAdManager;
import internal.monetization.AnalyticsTracker;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.launch.LaunchCallbacks;

import mobi.melvono.CleanerActivityResolver;
import mobi.melvono.CleanerResultActivity;
import mobi.melvono.CleanPopConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;
import mobi.melvono.nad.AdRecordChecker;

@LocalLogTag("CleanerPopView3")
public class CleanerPopView3 extends RelativeLayout {
    /**
     * Uses the close interface declared in CleanerPopView.
     */
    private CleanerPopView.CleanerPopViewListener mListener;
    private Context mContext;
    private RelativeLayout mLayoutCleanerPopView;
    private ImageView skipImg;
    private Button cleanButton;
    private Button noThanksButton;
    private Animator mAnimator;
    private CountdownDrawable mCdDrawable;
    final WindowManager mWindowManager;
    private CleanPopConfig mCleanerConfig;

    /**
     * Creation time as text, passed with each page-view event this instance logs.
     */
    public String attachWindowSessionStr;
    private boolean shouldBeCancel = false;
    /**
     * Set to null by closeImmediate after cancelling, so the animation is stopped at most once per
     * instance.
     */
    private LottieAnimationView lottieAnimationView;

    public CleanerPopView3(Context context, CleanPopConfig config, CleanerPopView.CleanerPopViewListener mListener) {
        super(context);
        this.mContext = context;
        this.mCleanerConfig = config;
        this.mListener = mListener;
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        initView(context);

        // The preload is requested only when AdRecordChecker does not report "00206" as recorded;
        // the same id is shown from the clean button and logged on attach.
        if (!AdRecordChecker.isRecorded("00206")) {
            RewardAdManager.preloadRewardAd("00206");
        }
    }

    private void initView(Context context) {
        this.mLayoutCleanerPopView = (RelativeLayout) View.inflate(context, ResourceIds.LayoutIds.monsdk_clean_layout_pop3, null);
        addView(mLayoutCleanerPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // findViewById on this view searches into the added layout, so the child views are found
        // without going through mLayoutCleanerPopView.
        cleanButton = findViewById(ResourceIds.ViewIds.monsdk_clean_pop3_clean_button);
        skipImg = mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop3_img_skip);
        noThanksButton = findViewById(ResourceIds.ViewIds.monsdk_cleaner_pop3_no_thanks);
        lottieAnimationView = findViewById(ResourceIds.ViewIds.monsdk_cleaner_reward_pop_lottie);

        // Lottie loads the JSON and its image folder from the app assets, and playback starts
        // while the view is still being built, before it is attached.
        lottieAnimationView.setAnimation("rewardpop.json");
        lottieAnimationView.setImageAssetsFolder("rewardpopimages");
        lottieAnimationView.playAnimation();

        //start count down
        mCdDrawable = new CountdownDrawable(1,
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_bg),
                5,
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_text_color));

        skipImg.setImageDrawable(mCdDrawable);
        skipImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleanerReward", "closeButton");
                if (mAnimator != null) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });
        // This must come after setOnClickListener, because setting a click listener makes a view
        // clickable; it keeps the close icon inert until the countdown end re-enables it.
        skipImg.setClickable(false);

        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Made visible before prepareAnimator, which hides the image again when the countdown is
        // 0.
        skipImg.setVisibility(View.VISIBLE);
        mAnimator = prepareAnimator();

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleanerReward", "confirmButton");
                // The listener is set before showRewardAd so that every outcome reaches it. Not
                // ready, error, and finish (with or without the prize) all end in jump("click").
                RewardAdManager.setListener(new RewardAdManager.RewardAdListener() {
                    @Override
                    public void onNotReady() {
                        jump("click");
                    }

                    @Override
                    public void onError() {
                        jump("click");
                    }

                    @Override
                    public void onFinish(boolean fetchThePrize) {
                        jump("click");
                    }
                });

                // The ad is requested right away. The pop-up then stops its countdown with the
                // flag set and closes itself, while the jump waits for the ad listener.
                RewardAdManager.showRewardAd("00206", true);
                if (mAnimator != null) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });

        // No-thanks only records the event and closes; it does not launch anything or cancel the
        // countdown itself.
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleanerReward", "cancelButton");
                closeImmediate();
            }
        });
    }

    private Animator prepareAnimator() {
        AnimatorSet finalAnimator = new AnimatorSet();

        // Milliseconds; 0 turns the countdown off, and a negative value would make setDuration
        // throw IllegalArgumentException.
        long countDownTimeMills = CleanPopConfig.CleanPopConfigAccessor.getCountDownTime(mCleanerConfig);

        //when countDownTime is 0, function is closed
        if (countDownTimeMills == 0) {
            LocalLog.d("cleanerPop countDown time Function is closed");
            skipImg.setVisibility(View.GONE);
            return null;
        }

        // Fractions are truncated: 6000 ms counts 6 down to 0, and 1500 ms counts 1 down to 0.
        int showTime = (int) (countDownTimeMills / 1000);

        ObjectAnimator countDown = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1f, 0f);
        countDown.setDuration(countDownTimeMills);
        countDown.setInterpolator(new LinearInterpolator());
        countDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after both a natural end and a cancel; after a cancel the close icon stays
                // hidden, because onAnimationCancel has already set it to GONE.
                skipImg.setClickable(true);
                skipImg.setImageResource(ResourceIds.ImageIds.monsdk_clean_pop2_close_image);
                if (!shouldBeCancel) {
                    // The pop-up jumps by itself only when auto-skip is 1 and the countdown was
                    // not stopped deliberately.
                    if (CleanPopConfig.CleanPopConfigAccessor.getAutoSkip(mCleanerConfig) == 1) {
                        AnalyticsTracker.logEvent("cleanerReward", "autoSkip");
                        jump("EndOfCountDown");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Hides the ring as soon as the countdown is stopped early.
                skipImg.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Steps the displayed integer from showTime to 0 alongside the ring, with the same
        // duration and a linear interpolator.
        ObjectAnimator countShow = ObjectAnimator.ofInt(mCdDrawable, "showNumber", showTime, 0);
        countShow.setDuration(countDownTimeMills);
        countShow.setInterpolator(new LinearInterpolator());

        finalAnimator.playTogether(countDown, countShow);
        return finalAnimator;

    }

    /**
     * chance is used only in the log. Target display 1 launches the resolved cleaner activity
     * tagged with the result page and then opens the result activity; 2 launches it tagged without
     * the result page; any other value goes through TransparentActivity and then the result
     * activity.
     */
    public void jump(String chance) {
        // On the reward-ad path closeImmediate has already run once from the clean button, so here
        // the Lottie step is skipped and only the parent check repeats.
        closeImmediate();
        LocalLog.d("jump to App activity by chance: " + chance);
        if (CleanPopConfig.CleanPopConfigAccessor.getTargetAppDisplay(mCleanerConfig) == 1) {
            AnalyticsTracker.markWithResultPage(true);
            Class ca = CleanerActivityResolver.getCleanerActivity();
            ActivityLauncher.launch(mContext, ca, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", "target_activity_with_result_page", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    jumpTo();
                }
            });
        } else if (CleanPopConfig.CleanPopConfigAccessor.getTargetAppDisplay(mCleanerConfig) == 2) {
            AnalyticsTracker.markWithoutResultPage(true);
            Class ca = CleanerActivityResolver.getCleanerActivity();
            ActivityLauncher.launch(mContext, ca, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", "target_activity_without_result_page", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {

                }
            });
        } else {
            AnalyticsTracker.markTransparentJump(true);
            ActivityLauncher.launch(mContext, TransparentActivity.class, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    jumpTo();
                }
            });
        }
    }

    /**
     * Exceptions from opening the result activity are logged and swallowed, keeping the launch
     * callback from throwing.
     */
    private void jumpTo() {
        //skip to result activity
        try {
            CleanerResultActivity.open(mContext, "s_f_p_c");
        } catch (Exception e) {
            LocalLog.w("jump to ExitResult fail", e);
        }
    }

    /**
     * Stops and releases the Lottie animation first, then notifies the listener only while the
     * view still has a parent; exceptions from the listener are logged, not rethrown.
     */
    private void closeImmediate() {
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
            lottieAnimationView = null;
        }

        try {
            if (getParent() != null && mListener != null) {
                mListener.closeViewCallback();
            }
        } catch (Exception e) {
            LocalLog.w("closeImmediate", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalyticsTracker.setPageName("CleanerPopViewNew3");
        AnalyticsTracker.logPageView("CleanerPopViewNew3", null, AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
        // Logs an extra event carrying the reward ad id next to the page view; each attach also
        // clears the flag and restarts the countdown.
        AnalyticsTracker.logEventWithExtra("CleanerPopView3", "00206", null);

        if (mAnimator != null) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set before cancel so that detaching never triggers the auto-skip jump.
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }
}
