/*
 * Shows a reward-style exit popup with a Lottie animation, a boost button, a no-thanks button and
 * a countdown ring that can turn into a close button. Boost requests a reward ad and closes the
 * popup at once. Whatever the ad reports, its listener calls jump, which launches a target chosen
 * by the config's display mode. Attaching starts the countdown and logs the show and the ad
 * placement, and detaching cancels it. shouldBeCancel links the boost click, the lifecycle hooks
 * and the countdown's end callback so a cancelled countdown never jumps.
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
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.ActivityRegistry;
import internal.monetization.ad.RewardAdManager;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.launch.LaunchCallbacks;
import internal.monetization.report.ActionReporter;

import mobi.melvono.CountdownDrawable;
import mobi.melvono.ExitFeature;
import mobi.melvono.ExitResultActivity;
import mobi.melvono.PopupAdConfig;
import mobi.melvono.PopupAdConfig.PopupAdConfigAccessor;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;

@LocalLogTag("ExitPopView2")
public class ExitPopView2 extends RelativeLayout {

    private TextView boostNow;
    private ImageView skipImg;
    private Button noThanksButton;
    private RelativeLayout mLayoutExitPopView;
    private Animator mAnimator;
    private CountdownDrawable mCdDrawable;
    private LottieAnimationView lottieAnimationView;

    /**
     * Raised before each cancel of mAnimator so the onAnimationEnd that Android delivers after a
     * cancel does not jump. It is cleared on attach.
     */
    private boolean shouldBeCancel = false;
    private Context mContext;
    private mobi.melvono.PopupAdConfig mExitConfig;
    /**
     * Uses the listener type from ExitPopView, so the same host callback serves both popups.
     */
    private ExitPopView.ExitViewListener mListener;

    /**
     * 该string与{@link AnalyticsTracker}中attach上报配合，用于attach统计
     */
    public String attachWindowSessionStr;


    public ExitPopView2(Context context, PopupAdConfig exitConfig, ExitPopView.ExitViewListener listener) {
        super(context);
        this.mContext = context;
        this.mExitConfig = exitConfig;
        this.mListener = listener;
        // Creation time in milliseconds as text, sent with each attach event.
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        initView(context);
    }

    private void initView(Context context) {
        int colorBg = getResources().getColor(ResourceIds.ColorIds.monsdk_exit_pop_count_down_bg);
        mLayoutExitPopView = (RelativeLayout) inflate(context, ResourceIds.LayoutIds.monsdk_exit_layout_pop2, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mLayoutExitPopView, layoutParams);
        // init the view
        skipImg = (ImageView) mLayoutExitPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_pop2_close_img);
        noThanksButton = (Button) findViewById(ResourceIds.ViewIds.monsdk_exit_pop2_no_thanks);
        boostNow = (TextView) mLayoutExitPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_boost_now_button);
        lottieAnimationView = (LottieAnimationView) findViewById(ResourceIds.ViewIds.monsdk_exit_pop2_lottie_view);
        // Loads the animation file and its image folder from the app's assets and starts playing
        // right away, independent of the countdown.
        lottieAnimationView.setAnimation("pop2data.json");
        lottieAnimationView.setImageAssetsFolder("pop2images");
        lottieAnimationView.playAnimation();

        // Created before prepareAnimator because its two animators drive this drawable.
        mCdDrawable = new CountdownDrawable(1, colorBg, colorBg, colorBg, 5, 0xFFFFFFFF);
        skipImg.setImageDrawable(mCdDrawable);
        if (null != mAnimator) {
            mAnimator.cancel();
        }
        // Shown first, because prepareAnimator hides it again when the countdown is off. It then
        // stays hidden and untappable, which leaves boost and no-thanks as the ways out.
        skipImg.setVisibility(VISIBLE);
        mAnimator = prepareAnimator();

        boostNow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.logEvent("exitReward", "confirmButton");
                // The listener is set before the ad is requested so no outcome is missed. Not
                // ready, error and finish all lead to the same jump, whatever the close flag says.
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
                    public void onFinish(boolean close) {
                        jump("click");
                    }
                });
                RewardAdManager.showRewardAd("01003", true);
                // cancel animator
                if (null != mAnimator) {
                    // The flag is raised before the cancel so the countdown's end callback cannot
                    // jump on its own. Closing does not wait for the ad, because the jump comes
                    // later from the ad listener.
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });

        noThanksButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.logEvent("exitReward", "cancelButton");
                closeImmediate();
            }
        });

        skipImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("exitReward", "closeButton");
                closeImmediate();
            }
        });
        // Cannot be tapped during the countdown. The end callback makes it tappable once the close
        // image replaces the ring.
        skipImg.setClickable(false);
    }

    /**
     * Builds two linear animators of equal length played together: ring progress from 1 to 0 and
     * the shown number down to 0. A countDownTime of 0 hides the ring and returns null, so
     * onAttachedToWindow starts nothing.
     */
    private Animator prepareAnimator() {
        Animator animator = new AnimatorSet();
        long countDownTime = PopupAdConfigAccessor.getCountDownTime(mExitConfig);
        final int endOfCountDownAction = PopupAdConfigAccessor.getEndOfCountDownAction(mExitConfig);
        if (0 == countDownTime) {
            LocalLog.d("exit countDown time Function is closed");
            skipImg.setVisibility(GONE);
            return null;
        }
        // Counts whole seconds, truncated. For example, 3000 ms gives 3, shown as 3 down to 0 over
        // three seconds; 999 ms gives 0.
        int progressCount = (int) (countDownTime / 1000);
        ObjectAnimator pAnimator = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1f, 0f);
        pAnimator.setDuration(countDownTime);
        pAnimator.setInterpolator(new LinearInterpolator());
        pAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Action 0 swaps the ring for the close image and makes it tappable, leaving the
                // close to the user. Any other value jumps, unless the countdown was cancelled.
                if (endOfCountDownAction == 0) {
                    skipImg.setVisibility(VISIBLE);
                    skipImg.setClickable(true);
                    skipImg.setImageResource(ResourceIds.ImageIds.monsdk_clean_pop2_close_image);
                } else {
                    if (!shouldBeCancel) {
                        AnalyticsTracker.logEvent("exitReward", "autoSkip");
                        jump("EndOfCountDown");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                // A cancel hides the ring. The end callback that follows still runs but skips the
                // jump because the flag is set.
                skipImg.setVisibility(GONE);
            }
        });
        ObjectAnimator pNUmberAnimator = ObjectAnimator.ofInt(mCdDrawable, "showNumber", progressCount, 0);
        pNUmberAnimator.setDuration(countDownTime);
        pNUmberAnimator.setInterpolator(new LinearInterpolator());

        ((AnimatorSet) animator).playTogether(pAnimator, pNUmberAnimator);
        return animator;
    }

    /**
     * If the registry reports "fn_exit_r" as showing, this only logs a failure and keeps the
     * popup. Otherwise, mode 1 launches the configured exit activity and then opens
     * ExitResultActivity. Mode 2 launches it with the "target_activity_without_result_page"
     * argument and records a show. Any other value goes through TransparentActivity to the result
     * page. All launch paths then close the popup.
     */
    public void jump(String chanceName) {
        LocalLog.d("jump to App activity by chance: " + chanceName);
        if (ActivityRegistry.getInstance().isShowing("fn_exit_r")) {
            AnalyticsTracker.logFailure("failed", "fn_exit", "IS_SHOWING");
            return;
        }
        if (PopupAdConfigAccessor.getTargetAppDisplay(mExitConfig) == 1) {
            AnalyticsTracker.logJumpWithResult(true);
            Class<? extends Activity> exitActivity = ExitFeature.getExitActivity();
            ActivityLauncher.launch(mContext,
                    exitActivity,
                    "mobi.melvono.START_ACTIVITY_ACTION_EXIT",
                    "Exit",
                    new LaunchCallbacks.ActivityCallback() {

                        @Override
                        public void run(Activity act) {
                            jumpTo();
                        }
                    });
        } else if (PopupAdConfigAccessor.getTargetAppDisplay(mExitConfig) == 2) {
            AnalyticsTracker.logJumpNoResult(true);
            Class<? extends Activity> exitActivity = ExitFeature.getExitActivity();
            ActivityLauncher.launch(mContext,
                    exitActivity,
                    "mobi.melvono.START_ACTIVITY_ACTION_EXIT",
                    "Exit",
                    "target_activity_without_result_page",
                    new LaunchCallbacks.ActivityCallback() {

                        @Override
                        public void run(Activity act) {
                            ActionReporter.recordShow(mContext, "Exit", "fn_exit");
                        }
                    });

        } else {
            AnalyticsTracker.logJumpTransparent(true);
            ActivityLauncher.launch(mContext,
                    TransparentActivity.class,
                    "mobi.melvono.START_ACTIVITY_ACTION_EXIT",
                    "Exit",
                    new LaunchCallbacks.ActivityCallback() {

                        @Override
                        public void run(Activity act) {
                            jumpTo();
                        }
                    });
        }
        closeImmediate();
    }

    /**
     * A failure to open the result page is logged, not thrown, so it stays inside the launch
     * callback.
     */
    private void jumpTo() {
        try {
            ExitResultActivity.open(mContext);
        } catch (Exception e) {
            LocalLog.w("jump to ExitResult fail", e);
        }
    }

    /**
     * Stops the Lottie animation and drops the reference first, so later calls skip that step. It
     * then hands the close to the listener, but only while the view still has a parent.
     */
    public void closeImmediate() {
        if(lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
            lottieAnimationView = null;
        }
        try {
            if (getParent() == null) {
                return;
            }
            if (null != mListener) {
                mListener.closeViewCallback();
            }
        } catch (Exception e) {
            LocalLog.w("closeImmediate", e);
        }
    }

    /**
     * Each attach records a show, logs the view with its session string and logs the placement of
     * the same reward ad that boost requests. It then clears the flag and restarts the countdown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActionReporter.recordShow(mContext, "Exit", "fn_exit");
        AnalyticsTracker.logViewShown("ExitPopView2");
        AnalyticsTracker.logAttach("ExitPopView2", null,
                AnalyticsTracker.buildParams(
                        attachWindowSessionStr, null, null));
        AnalyticsTracker.logPlacementEvent("ExitPopView2", "01003", null);

        if (null != mAnimator) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    /**
     * Raising the flag first keeps the end callback, which the cancel also fires, from jumping
     * once the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mAnimator) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }

}
