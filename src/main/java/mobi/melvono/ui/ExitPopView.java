/*
 * Shows an exit popup with a confirm button, a cancel button, a tip text from the config and an
 * optional countdown ring. Attaching to a window records the show and starts the countdown, and
 * detaching cancels it. When the countdown finishes, the config decides whether the ring just
 * hides or the view jumps on its own. Confirm jumps at once, and cancel only closes. jump picks a
 * launch target by the config's display mode and then calls closeImmediate, which hands the close
 * to the listener; shouldBeCancel is shared by the clicks, the lifecycle hooks and the end
 * callback so a cancelled countdown never jumps.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.ActivityRegistry;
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

@LocalLogTag("ExitPopView")
public class ExitPopView extends RelativeLayout {

    private TextView enterTextView;
    private ImageView skipImg;
    private TextView cancelTextView;
    private RelativeLayout mLayoutExitPopView;
    private TextView tips;
    private Animator mAnimator;
    private CountdownDrawable mCdDrawable;

    /**
     * Set to true before every cancel of mAnimator. Android delivers onAnimationEnd after
     * onAnimationCancel, and this flag stops that end callback from jumping. It is reset to false
     * on each attach.
     */
    private boolean shouldBeCancel = false;
    private Context mContext;
    private PopupAdConfig mExitConfig;
    private ExitViewListener mListener;

    /**
     * 该string与{@link AnalyticsTracker}中attach上报配合，用于attach统计
     */
    public String attachWindowSessionStr;

    /**
     * Implemented by the host to take the popup away. closeImmediate calls it only while the view
     * still has a parent.
     */
    public interface ExitViewListener {
        void closeViewCallback();
    }

    public ExitPopView(Context context, PopupAdConfig exitConfig, ExitViewListener listener) {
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
        mLayoutExitPopView = (RelativeLayout) inflate(context, ResourceIds.LayoutIds.monsdk_exit_layout_pop, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mLayoutExitPopView, layoutParams);
        // init the view
        skipImg = (ImageView) mLayoutExitPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_pop_img_skip);
        enterTextView = (TextView) mLayoutExitPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_pop_button_enter);
        cancelTextView = (TextView) mLayoutExitPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_pop_button_cancel);
        tips = (TextView) mLayoutExitPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_pop_tips);
        // The ring drawable is created before prepareAnimator because both animators drive its
        // progress and showNumber properties.
        mCdDrawable = new CountdownDrawable(1, colorBg, colorBg, colorBg, 5, 0xFFFFFFFF);
        skipImg.setImageDrawable(mCdDrawable);
        tips.setText(PopupAdConfigAccessor.getWordString(mExitConfig));
        if (null != mAnimator) {
            mAnimator.cancel();
        }
        // Shown first, because prepareAnimator hides it again when the countdown is switched off.
        skipImg.setVisibility(VISIBLE);
        mAnimator = prepareAnimator();

        // The flag is raised before the cancel, so the end callback that the cancel fires does not
        // jump. The popup then closes without launching anything.
        cancelTextView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.logEvent("exit", "cancelButton");
                // cancel animator
                if (null != mAnimator) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
                closeImmediate();
            }
        });

        enterTextView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.logEvent("exit", "confirmButton");
                // jump runs first and already closes the popup. The cancel that follows stops the
                // countdown with the flag raised, so the end callback cannot start a second jump.
                jump("click");
                // cancel animator
                if (null != mAnimator) {
                    shouldBeCancel = true;
                    mAnimator.cancel();
                }
            }
        });
    }

    /**
     * Builds a set of two linear animators of equal length. One drains the ring's progress from 1
     * to 0, and the other counts its number down to 0. A countDownTime of 0 turns the countdown
     * off: the ring is hidden and null is returned, so onAttachedToWindow starts nothing.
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
        // Counts whole seconds, truncated. For example, 5000 ms gives 5, so the number runs 5 down
        // to 0 over five seconds; 2500 ms gives 2, and anything under 1000 ms gives 0.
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
                // Action 0 only makes the ring invisible and leaves the popup open. Any other
                // value jumps, unless the countdown was cancelled.
                if (endOfCountDownAction == 0) {
                    skipImg.setVisibility(INVISIBLE);
                } else {
                    if (!shouldBeCancel) {
                        AnalyticsTracker.logEvent("exit", "autoSkip");
                        jump("EndOfCountDown");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                // A cancel, from a click or from detaching, hides the ring. The end callback still
                // runs afterwards but skips the jump because the flag is set.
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
     * If the registry reports "fn_exit_r" as showing, this only logs a failure and leaves the
     * popup open. Otherwise, display mode 1 launches the configured exit activity and then opens
     * ExitResultActivity. Mode 2 launches it with the extra "target_activity_without_result_page"
     * argument and records a show instead. Any other value goes through TransparentActivity before
     * opening the result page. Every path that launches ends by closing the popup.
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
     * A failure to open the result page is logged rather than thrown, so it stays inside the
     * launch callback.
     */
    private void jumpTo() {
        try {
            ExitResultActivity.open(mContext);
        } catch (Exception e) {
            LocalLog.w("jump to ExitResult fail", e);
        }
    }

    public void closeImmediate() {
        try {
            // A view without a parent is no longer in any layout, so the listener is skipped.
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
     * Each attach records a show, logs the view and sends the session string. It then clears the
     * flag and restarts the countdown, so a later end can jump again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActionReporter.recordShow(mContext, "Exit", "fn_exit");
        AnalyticsTracker.logViewShown("ExitPopView");
        AnalyticsTracker.logAttach("ExitPopView", null,
                AnalyticsTracker.buildParams(
                        attachWindowSessionStr, null, null));

        if (null != mAnimator) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    /**
     * Raising the flag first stops the end callback, which the cancel also fires, from jumping
     * after the view has left the window.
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
