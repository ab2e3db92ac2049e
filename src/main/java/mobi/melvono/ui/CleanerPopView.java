/*
 * Shows a full-size pop-up with a tip text, an optional app icon, enter and cancel buttons, and a
 * countdown ring drawn by a CountdownDrawable on the skip image. The constructor builds the views
 * and prepares the countdown; onAttachedToWindow starts the countdown and onDetachedFromWindow
 * cancels it. Enter, or the end of the countdown when auto-skip is 1, calls jump. jump first asks
 * the listener to close the pop-up, then launches one of three activity routes chosen by the
 * config's target display value. The shouldBeCancel flag is shared by the click handlers, the
 * lifecycle methods and the countdown listener, and keeps a deliberately stopped countdown from
 * also jumping.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.function.FunctionLauncher;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.launch.LaunchCallbacks;

import mobi.melvono.CleanerActivityResolver;
import mobi.melvono.CleanerResultActivity;
import mobi.melvono.CleanPopConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;

@LocalLogTag("CleanerPopView")
public class CleanerPopView extends RelativeLayout {
    /**
     * Called by closeImmediate to close the pop-up; when it is null, closing does nothing.
     */
    private CleanerPopViewListener mListener;
    private Context mContext;
    private RelativeLayout mLayoutCleanerPopView;
    private ImageView skipImg;
    private ImageView iconView;
    private TextView enterTextView;
    private TextView cancelTextView;
    private TextView tips;
    private Animator mAnimator;
    /**
     * Draws the ring and number inside skipImg; its progress and showNumber properties are driven
     * by the animators built in prepareAnimator.
     */
    private CountdownDrawable mCdDrawable;
    final WindowManager mWindowManager;
    private CleanPopConfig mCleanerConfig;

    /**
     * Creation time in milliseconds as text, passed with each page-view event this instance logs,
     * so the views of one pop-up can be grouped.
     */
    public String attachWindowSessionStr;
    /**
     * Set to true before every deliberate cancel and reset to false on attach; the countdown end
     * callback auto-jumps only while it is false.
     */
    private boolean shouldBeCancel = false;

    public CleanerPopView(Context context, CleanPopConfig config, CleanerPopViewListener mListener) {
        super(context);
        this.mContext = context;
        this.mCleanerConfig = config;
        this.mListener = mListener;
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, then added as the only child, filling this view in both
        // directions.
        this.mLayoutCleanerPopView = (RelativeLayout) View.inflate(context, ResourceIds.LayoutIds.monsdk_clean_layout_pop, null);
        addView(mLayoutCleanerPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        skipImg = (ImageView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop_img_skip);
        iconView = mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop_icon);
        enterTextView = (TextView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop_button_enter);
        cancelTextView = (TextView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop_button_cancel);
        tips = (TextView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_pop_tips_text);

        //start count down
        mCdDrawable = new CountdownDrawable(1,
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_clean_pop_count_down_bg),
                5,
                Color.WHITE);

        // Hosting the drawable in skipImg is what makes the countdown visible; prepareAnimator may
        // still hide the image when the countdown is turned off.
        skipImg.setImageDrawable(mCdDrawable);

        tips.setText(CleanPopConfig.CleanPopConfigAccessor.getWordString(mCleanerConfig));

        // The icon is loaded only when the config enables it; otherwise the layout's default image
        // stays.
        if (CleanPopConfig.CleanPopConfigAccessor.isAppIconShow(mCleanerConfig)) {
            iconView.setImageDrawable(AppUtils.loadIconDrawable(mContext, AppUtils.getIconFileName(mContext)));
        }

        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Made visible first so that prepareAnimator can hide it again when the configured
        // countdown is 0; swapping these two steps would always show the ring.
        skipImg.setVisibility(View.VISIBLE);
        // Null when the countdown is off, which is why every later use checks for null.
        mAnimator = prepareAnimator();

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleaner", "cancelButton");
                if (mAnimator != null) {
                    // The flag is set before cancel because Animator.cancel also delivers
                    // onAnimationEnd, and without the flag the end callback could auto-jump after
                    // the user cancelled.
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });

        enterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("cleaner", "confirmButton");
                // jump closes the pop-up through the listener before launching; the countdown is
                // stopped afterwards with the flag set, so the end callback cannot start a second
                // jump.
                jump("click");
                if (mAnimator != null) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
            }
        });

    }

    /**
     * Returns null and hides the skip image when the configured time is 0; otherwise returns two
     * linear animators of equal length that play together.
     */
    private Animator prepareAnimator() {
        AnimatorSet finalAnimator = new AnimatorSet();

        // Milliseconds; a negative value would make setDuration below throw
        // IllegalArgumentException.
        long countDownTimeMills = CleanPopConfig.CleanPopConfigAccessor.getCountDownTime(mCleanerConfig);

        //when countDownTime is 0, function is closed
        if (countDownTimeMills == 0) {
            LocalLog.d("cleanerPop countDown time Function is closed");
            skipImg.setVisibility(View.GONE);
            return null;
        }

        // Whole seconds shown on the ring, with fractions truncated: 5000 ms counts 5 down to 0,
        // and 3500 ms counts 3 down to 0.
        int showTime = (int) (countDownTimeMills/1000);

        // ObjectAnimator calls setProgress on the drawable, taking the ring from full to empty
        // over the whole countdown.
        ObjectAnimator countDown = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1f, 0f);
        countDown.setDuration(countDownTimeMills);
        countDown.setInterpolator(new LinearInterpolator());
        countDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after both a natural end and a cancel; only a natural end with auto-skip
                // set to 1 jumps, and any other auto-skip value leaves the pop-up open at zero.
                if (!shouldBeCancel) {
                    if (CleanPopConfig.CleanPopConfigAccessor.getAutoSkip(mCleanerConfig) == 1) {
                        AnalyticsTracker.logEvent("cleaner", "autoSkip");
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

        // Steps the displayed integer from showTime to 0 alongside the ring; the same duration and
        // linear interpolator keep the two in step.
        ObjectAnimator countShow = ObjectAnimator.ofInt(mCdDrawable, "showNumber", showTime, 0);
        countShow.setDuration(countDownTimeMills);
        countShow.setInterpolator(new LinearInterpolator());

        finalAnimator.playTogether(countDown, countShow);
        return finalAnimator;

    }

    /**
     * chance is used only in the log. Target display 1 opens the resolved cleaner activity tagged
     * with the result page and then the result activity; 2 opens it tagged without the result page
     * and starts the cleaner function; any other value goes through TransparentActivity and then
     * the result activity. Each route first records its choice in AnalyticsTracker.
     */
    public void jump(String chance) {
        // Closing comes first, so the pop-up is dismissed before any activity launch.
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
                    FunctionLauncher.launch(mContext, "Cleaner", "fn_cleaner");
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
     * Failures in opening the result activity are logged and swallowed, so the launch callback
     * does not throw.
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
     * Notifies the listener only while this view still has a parent, so a call after detaching
     * does nothing; exceptions from the listener are logged, not rethrown.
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
        // Each attach logs a page view and then restarts the countdown from the beginning with the
        // flag cleared.
        AnalyticsTracker.setPageName("CleanerPopView");
        AnalyticsTracker.logPageView("CleanerPopView", null, AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));

        if (mAnimator != null) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set before cancel so that detaching never triggers the auto-skip jump from
        // the end callback.
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }

    /**
     * Close hook shared by CleanerPopView, CleanerPopView2 and CleanerPopView3; each calls it only
     * from its closeImmediate while the view has a parent.
     */
    public interface CleanerPopViewListener{
        void closeViewCallback();
    }
}
