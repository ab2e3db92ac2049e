/*
 * Shows a variant of the cleaner pop-up with one clean button and a countdown ring on a skip
 * image, which turns into a close icon when the countdown finishes. Construction inflates the
 * layout and prepares the countdown; attaching starts it and detaching cancels it. The clean
 * button, or the end of the countdown when auto-skip is 1, calls jump. jump closes the pop-up
 * through the listener interface declared in CleanerPopView, then launches an activity route
 * picked by the config's target display value. shouldBeCancel is set before each deliberate cancel
 * so the end callback does not also jump.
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

import internal.monetization.AnalyticsTracker;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.launch.LaunchCallbacks;

import mobi.melvono.CleanerActivityResolver;
import mobi.melvono.CleanerResultActivity;
import mobi.melvono.CleanPopConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;

@LocalLogTag("CleanerPopView2")
public class CleanerPopView2 extends RelativeLayout {
    /**
     * Uses the close interface declared in CleanerPopView rather than one of its own.
     */
    private CleanerPopView.CleanerPopViewListener mListener;
    private Context mContext;
    private RelativeLayout mLayoutCleanerPopView;
    private ImageView skipImg;
    private Button cleanButton;
    private Animator mAnimator;
    private CountdownDrawable mCdDrawable;
    final WindowManager mWindowManager;
    private CleanPopConfig mCleanerConfig;

    public String attachWindowSessionStr;
    private boolean shouldBeCancel = false;

    public CleanerPopView2(Context context, CleanPopConfig config, CleanerPopView.CleanerPopViewListener mListener) {
        super(context);
        this.mContext = context;
        this.mCleanerConfig = config;
        this.mListener = mListener;
        // Creation time as text, passed with each page-view event this instance logs.
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        initView(context);
    }

    private void initView(Context context) {
        this.mLayoutCleanerPopView = (RelativeLayout) View.inflate(context, ResourceIds.LayoutIds.monsdk_clean_layout_pop2, null);
        addView(mLayoutCleanerPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Called on this view rather than on the inflated child; findViewById searches the whole
        // subtree, so it finds the button inside the added layout.
        cleanButton = findViewById(ResourceIds.ViewIds.monsdk_clean_clean_button);
        skipImg = (ImageView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop2_img_skip);

        //start count down
        mCdDrawable = new CountdownDrawable(1,
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_bg),
                5,
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop2_count_down_text_color));

        skipImg.setImageDrawable(mCdDrawable);
        skipImg.setClickable(false);
        // Tapping the skip image records a close event, stops the countdown with the flag set, and
        // closes the pop-up without launching anything.
        skipImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleanerNew", "closeButton");
                if (mAnimator != null) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });

        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Made visible before prepareAnimator, which hides the image again and returns null when
        // the countdown is 0, leaving every null-checked use inert.
        skipImg.setVisibility(View.VISIBLE);
        mAnimator = prepareAnimator();

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleanerNew", "confirmButton");
                jump("click");
                if (mAnimator != null) {
                    // The flag is set before cancel because cancel also ends the animation, which
                    // would otherwise let auto-skip fire a second jump.
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
            }
        });

    }

    /**
     * Returns null and hides the skip image when the configured countdown is 0; otherwise returns
     * a ring animator and a number animator of equal length that play together.
     */
    private Animator prepareAnimator() {
        AnimatorSet finalAnimator = new AnimatorSet();

        long countDownTimeMills = CleanPopConfig.CleanPopConfigAccessor.getCountDownTime(mCleanerConfig);

        //when countDownTime is 0, function is closed
        if (countDownTimeMills == 0) {
            LocalLog.d("cleanerPop countDown time Function is closed");
            skipImg.setVisibility(View.GONE);
            return null;
        }

        // Fractions are truncated: 4000 ms counts 4 down to 0, and 2500 ms counts 2 down to 0.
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
                // Runs after both a natural end and a cancel. The image becomes a clickable close
                // icon, but after a cancel it stays hidden, because onAnimationCancel has already
                // set it to GONE.
                skipImg.setClickable(true);
                skipImg.setImageResource(ResourceIds.ImageIds.monsdk_clean_pop2_close_image);
                if (!shouldBeCancel) {
                    // The pop-up jumps by itself only with auto-skip set to 1 and no deliberate
                    // cancel; otherwise the user must tap the close icon or the clean button.
                    if (CleanPopConfig.CleanPopConfigAccessor.getAutoSkip(mCleanerConfig) == 1) {
                        AnalyticsTracker.logEvent("cleanerNew", "autoSkip");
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

        // Steps the displayed integer from showTime to 0 in step with the ring, using the same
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
        // Closing comes first, so the pop-up is dismissed before any launch.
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
     * Notifies the listener only while the view still has a parent; exceptions from the listener
     * are logged, not rethrown.
     */
    private void closeImmediate() {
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
        // A separate page name keeps this variant apart in analytics; each attach also clears the
        // flag and restarts the countdown from the beginning.
        AnalyticsTracker.setPageName("CleanerPopViewNew2");
        AnalyticsTracker.logPageView("CleanerPopViewNew2", null, AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));

        if (mAnimator != null) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before cancel so that detaching never triggers the auto-skip jump.
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }
}
