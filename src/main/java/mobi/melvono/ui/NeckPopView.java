/*
 * Shows a popup with enter and cancel buttons and an optional countdown ring that leads on to a
 * result page. The constructor inflates the layout and builds the countdown animator from the
 * config's countdown time; attaching to a window records a show and starts it, and detaching
 * cancels it. Cancel closes through the listener, while enter or the end of the countdown calls
 * jump. jump closes the popup and launches either the target app activity or a transparent
 * activity, whose callback then opens NeckResultActivity.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.launch.LaunchCallbacks;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.report.ActionReporter;

import mobi.melvono.AdPopupConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.NeckResultActivity;
import mobi.melvono.ResourceIds;
import mobi.melvono.TargetActivityProvider;
import mobi.melvono.TransparentActivity;

@LocalLogTag("NeckPopView")
public class NeckPopView extends RelativeLayout {
    final WindowManager mWindowManager;
    /**
     * Set once from the construction time in milliseconds and passed into the analytics show
     * parameters for this view.
     */
    public String attachWindowSessionStr;
    private Context mContext;
    private AdPopupConfig mNeckConfig;
    private RelativeLayout mLayoutNeckPopView;
    private NeckPopViewListener mListener;
    private ImageView skipImg;
    private Animator mAnimator;
    private CountdownDrawable mCdDrawable;
    private TextView enterTextView;
    private TextView cancelTextView;
    /**
     * True when the countdown was stopped on purpose, so onAnimationEnd, which Android also calls
     * after a cancel, does not jump; cleared again each time the animator starts.
     */
    private boolean shouldBeCancel = false;

    public NeckPopView(Context context, AdPopupConfig adPopupConfig, NeckPopViewListener listener) {
        super(context);
        mContext = context;
        mNeckConfig = adPopupConfig;
        mListener = listener;
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView(context);
    }

    private void initView(Context context) {
        mLayoutNeckPopView = (RelativeLayout) View.inflate(context, ResourceIds.LayoutIds.monsdk_neck_layout_pop, null);
        addView(mLayoutNeckPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        skipImg = (ImageView) mLayoutNeckPopView.findViewById(ResourceIds.ViewIds.monsdk_neck_pop_img_skip);
        enterTextView = (TextView) mLayoutNeckPopView.findViewById(ResourceIds.ViewIds.monsdk_neck_pop_button_enter);
        cancelTextView = (TextView) mLayoutNeckPopView.findViewById(ResourceIds.ViewIds.monsdk_neck_pop_button_cancel);

        // The drawable is driven by the "progress" and "showNumber" properties set up in
        // prepareAnimator, and the skip image displays it.
        mCdDrawable = new CountdownDrawable(1, getResources().getColor(ResourceIds.ColorIds.monsdk_neck_pop_count_down_bg), getResources().getColor(ResourceIds.ColorIds.monsdk_neck_pop_count_down_bg), getResources().getColor(ResourceIds.ColorIds.monsdk_neck_pop_count_down_bg), 5, -1);
        skipImg.setImageDrawable(mCdDrawable);
        // mAnimator is still null on first construction, so this cancel only matters if initView
        // runs again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        skipImg.setVisibility(VISIBLE);
        // Null when the countdown is turned off; every later use checks for null.
        mAnimator = prepareAnimator();

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackAction("neck", "cancelButton");
                if (mAnimator != null) {
                    // Set before cancel so the end callback raised by the cancel skips jump.
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });
        enterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackAction("neck", "confirmButton");
                // Cancelling the countdown after jump keeps it from firing a second jump when it
                // would otherwise end.
                jump("click");
                if (mAnimator != null) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
            }
        });
    }

    private Animator prepareAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        long countDownTime = AdPopupConfig.AdPopupConfigAccessor.getCountDownTime(mNeckConfig);
        // A countdown time of zero turns the feature off: the skip image is hidden and no animator
        // is made.
        if (0L == countDownTime) {
            LocalLog.d("neckPop countDown time Function is closed");
            skipImg.setVisibility(GONE);
            return null;
        }
        // Whole seconds for the number on the ring, truncated; for example 5500 ms gives 5,
        // counted down to 0 over the full 5.5 seconds.
        final int second = (int) (countDownTime / 1000L);
        // Both animators share the same duration and linear pacing, so the ring and the number
        // reach zero together.
        Animator progressAnimator = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1.0f, 0.0f).setDuration(countDownTime);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!shouldBeCancel) {
                    AnalyticsTracker.trackAction("neck", "autoSkip");
                    jump("EndOfCountDown");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Hides the ring whenever the countdown is cancelled, whether by a button or by
                // detaching.
                skipImg.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Animator numberAnimator = ObjectAnimator.ofInt(mCdDrawable, "showNumber", second, 0).setDuration(countDownTime);
        numberAnimator.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(progressAnimator, numberAnimator);

        return animatorSet;
    }

    /**
     * The reason string is only logged. Closing runs first, and the callback handed to
     * ActivityLauncher opens the result page.
     */
    public void jump(String why) {
        closeImmediate();

        LocalLog.d("jump to App activity by chance: " + why);
        // Chooses the landing activity: the class from TargetActivityProvider when the target app
        // is displayed, TransparentActivity otherwise; the analytics flag records which was used.
        if (AdPopupConfig.AdPopupConfigAccessor.isTargetAppDisplay(mNeckConfig)) {
            AnalyticsTracker.setAppJump(true);
            Class target = TargetActivityProvider.getTargetActivityClass();
            ActivityLauncher.launch(mContext, target, "mobi.melvono.START_ACTIVITY_ACTION_NECK", "Neck", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    jumpTo();
                }
            });
        } else {
            AnalyticsTracker.setTransparentJump(true);
            ActivityLauncher.launch(mContext, TransparentActivity.class, "mobi.melvono.START_ACTIVITY_ACTION_NECK", "Neck", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    jumpTo();
                }
            });
        }
    }

    private void jumpTo() {
        try {
            NeckResultActivity.open(mContext);
        } catch (Exception e) {
            LocalLog.w("jump to NeckResult fail", e);
        }
    }

    private void closeImmediate() {
        try {
            // Only a view that still has a parent notifies the listener, which finishes the
            // hosting activity.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ActionReporter.recordShow(mContext, "Neck", "fn_neck");

        AnalyticsTracker.trackViewAttach("NeckPopView");
        AnalyticsTracker.trackViewShow("NeckPopView", null, AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));

        // The flag is cleared before starting so that the countdown ending on its own calls jump.
        if (mAnimator != null) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }

    public interface NeckPopViewListener {
        void closeViewCallback();
    }
}
