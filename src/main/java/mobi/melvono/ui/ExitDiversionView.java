/*
 * Shows an exit diversion card whose icon, button label and description come from DiversionData,
 * with a countdown drawn on the skip image. The countdown is prepared in the constructor and runs
 * while the view is attached. When it finishes, the view either jumps on its own or turns the skip
 * image into a close button, depending on the config. jump launches the activity named by the
 * data, or if there is none, one of three exit routes chosen by the config's target display value.
 * The go button and the close button both go through closeView, which cancels the countdown with
 * shouldBeCancel set before calling the listener.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import internal.monetization.AnalyticsTracker;
import internal.monetization.ActivityRegistry;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.launch.LaunchCallbacks;
import internal.monetization.report.ActionReporter;

import mobi.melvono.CountdownDrawable;
import mobi.melvono.DiversionData;
import mobi.melvono.ExitFeature;
import mobi.melvono.ExitResultActivity;
import mobi.melvono.PopupAdConfig;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;

@LocalLogTag("ExitDiversionView")
public class ExitDiversionView extends RelativeLayout {
    private RelativeLayout mLayoutCleanerPopView;
    private ImageView skipImg;
    private TextView tips;
    private CountdownDrawable mCdDrawable;

    private ImageView iconView;

    private Context mContext;

    private ExitPopView.ExitViewListener mListener;

    private PopupAdConfig mExitConfig;

    private Animator mAnimator;

    /**
     * Set before each intentional cancel and cleared on attach, so the countdown end handler
     * ignores the end event Android also sends after a cancel.
     */
    private boolean shouldBeCancel = false;

    /**
     * Creation time in milliseconds as text, sent as the session value with the attach analytics
     * event.
     */
    public String attachWindowSessionStr;

    final WindowManager mWindowManager;

    private TextView enterTextView;
    private TextView cancelTextView;


    public ExitDiversionView(Context context, PopupAdConfig exitConfig, DiversionData dd, ExitPopView.ExitViewListener listener) {
        super(context);
        mContext = context;
        mExitConfig = exitConfig;
        mListener = listener;
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Must be set before initView, which reads it straight away; a null dd throws there.
        diversionData = dd;

        initView(mContext);
    }

    private void initView(Context context) {

        mLayoutCleanerPopView = (RelativeLayout) inflate(context, ResourceIds.LayoutIds.monsdk_exit_layout_division, null);
        addView(mLayoutCleanerPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        skipImg = (ImageView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_diversion_img_skip);

        ImageView icon = (ImageView)mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_diversion_image);


        TextView gotobutton =  (TextView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_diversion_button_goto);

        TextView description = (TextView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_exit_diversion_text);

        // The icon comes from the first match: a non-zero getType() used as a drawable resource, a
        // non-empty getTitle() loaded through Glide, a file path from getDescription() decoded
        // directly, or the default icon when that path is empty.
        int iconResId = diversionData.getType();

        String titleStr = diversionData.getTitle();

        if (iconResId != 0) {
            icon.setImageResource(iconResId);

        }else if(titleStr != null && !TextUtils.isEmpty(titleStr)) {

                Glide.with(context).load(diversionData.getTitle()).into(icon);
        }else {
            String iconPath = diversionData.getDescription();
            if (TextUtils.isEmpty(iconPath)) {
                icon.setImageResource(ResourceIds.ImageIds.monsdk_ic_diversion_default);
            } else {
                try {
                    // decodeFile returns null for a file it cannot decode, which leaves the icon
                    // blank; the catch only covers errors that are thrown.
                    Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                    icon.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            }
        }

        String gotoStr = diversionData.getMode();
        String descriptionStr = diversionData.getButtonText();

        // A non-zero getStyle() is used as a string resource for the button. Otherwise getMode()
        // is shown, or "GO" when that is empty.
        int gotoStrId = diversionData.getStyle();
        if (gotoStrId != 0) {
            gotobutton.setText(gotoStrId);
        }else {
            gotobutton.setText(TextUtils.isEmpty(gotoStr) ? "GO" : gotoStr);
        }

        // An empty getButtonText() falls back to the relax_neck string resource.
        description.setText(TextUtils.isEmpty(descriptionStr) ? mContext.getString(ResourceIds.StringIds.relax_neck) : descriptionStr);

        gotobutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // closeView runs first and cancels the countdown with the flag set, so autoGoto
                // cannot also fire after this manual jump.
                closeView();
                jump("diversion");

            }
        });

        mCdDrawable = new CountdownDrawable(1,
                getResources().getColor(ResourceIds.ColorIds.monsdk_exit_diversion_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_exit_diversion_count_down_bg),
                getResources().getColor(ResourceIds.ColorIds.monsdk_exit_diversion_count_down_bg), 5
                , Color.WHITE);

        skipImg.setImageDrawable(mCdDrawable);
        // mAnimator is still null on this call from the constructor, and the countdown is started
        // in onAttachedToWindow, not here.
        if (mAnimator != null) mAnimator.cancel();
        skipImg.setVisibility(VISIBLE);
        mAnimator = prepareAnimator();
    }

    /**
     * With a zero countdown the skip image is hidden and null is returned, so neither autoGoto nor
     * the close button ever comes into play and the go button is the only control here that closes
     * the view. Otherwise the number counts from countDownTime / 1000 down to 0; for example, 3000
     * ms shows 3, 2, 1, 0 over three seconds.
     */
    private Animator prepareAnimator() {

        AnimatorSet set = new AnimatorSet();
        long countDownTime = PopupAdConfig.PopupAdConfigAccessor.getCountDownTime(mExitConfig);
        if (countDownTime == 0) {
            LocalLog.d("cleanerPop countDown time Function is closed");
            skipImg.setVisibility(GONE);
            return null;
        }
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
                // A cancel also ends up here; the flag keeps closeView or detach from triggering
                // autoGoto.
                if (shouldBeCancel) return;

                autoGoto();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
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
     * The field initializer runs after super(context) and before the constructor body, so it does
     * not overwrite the value the constructor assigns.
     */
    DiversionData diversionData = null;

    /**
     * Runs only when the countdown finishes on its own. With auto-goto enabled it jumps and then
     * closes. Otherwise the skip image becomes a close icon, and it only gets a click listener
     * now, so it cannot be tapped during the countdown.
     */
    private void autoGoto() {
        if (PopupAdConfig.PopupAdConfigAccessor.isDiversionAutoGoto(mExitConfig)) {
            jump("diversion_auto");
            closeView();
        } else {
            skipImg.setImageResource(ResourceIds.ImageIds.monsdk_interad_float_close);
            setCloseClick();
        }
    }

    private void setCloseClick() {
        skipImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClose("fn_exit");
                closeView();
            }
        });
    }

    /**
     * Sets the flag before cancelling, so the end callback that follows the cancel returns early;
     * closeImmediate then asks the listener to remove the view.
     */
    private void closeView() {
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
        closeImmediate();
    }

    /**
     * A target class from the data takes priority and returns right after launching, which skips
     * both the showing check and the config routes. The extra string only labels the log and the
     * analytics event.
     */
    public void jump(final String extra) {

        LocalLog.d("jump to App activity by chance: " + extra);
        if(diversionData != null) {
            String action = diversionData.getUrl();
            Class target = diversionData.getActivity();
            if(target != null) {
                AnalyticsTracker.trackDiversionJump("fn_exit", extra);
                ActivityLauncher.launch(mContext, target, "mobi.melvono.START_ACTIVITY_ACTION_EXIT", "Exit", "target_activity_without_result_page", action, new LaunchCallbacks.ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        ActionReporter.recordShow(ExitDiversionView.this.mContext, "Exit", "fn_exit");
                    }
                });
                return;
            }
        }
        // Nothing is launched while "fn_exit_r" is registered as showing; a failure event is
        // tracked instead.
        if (ActivityRegistry.getInstance().isShowing("fn_exit_r")) {
            AnalyticsTracker.trackEvent("failed", "fn_exit", "IS_SHOWING");
            return;
        }
        // Target display 1 opens the exit activity and then ExitResultActivity from its callback.
        // 2 opens the exit activity without the result page and records a show. Any other value
        // goes through TransparentActivity and then ExitResultActivity.
        if (PopupAdConfig.PopupAdConfigAccessor.getTargetAppDisplay(mExitConfig) == 1) {
            AnalyticsTracker.setExitActivityJump(true);

            Class exitClazz = ExitFeature.getExitActivity();

            ActivityLauncher.launch(mContext, exitClazz, "mobi.melvono.START_ACTIVITY_ACTION_EXIT", "Exit", new LaunchCallbacks.ActivityCallback() {

                @Override
                public void run(Activity activity) {
                    jumpTo();
                }

            });
        } else if (PopupAdConfig.PopupAdConfigAccessor.getTargetAppDisplay(mExitConfig) == 2) {
            AnalyticsTracker.setExitActivityWithoutResultJump(true);

            Class exitClazz = ExitFeature.getExitActivity();

            ActivityLauncher.launch(mContext, exitClazz, "mobi.melvono.START_ACTIVITY_ACTION_EXIT", "Exit", "target_activity_without_result_page",
                    new LaunchCallbacks.ActivityCallback() {

                        @Override
                        public void run(Activity activity) {
                            ActionReporter.recordShow(ExitDiversionView.this.mContext, "Exit", "fn_exit");
                        }

                    });
        } else {
            AnalyticsTracker.setTransparentActivityJump(true);
            ActivityLauncher.launch(mContext, TransparentActivity.class, "mobi.melvono.START_ACTIVITY_ACTION_EXIT", "Exit", new LaunchCallbacks.ActivityCallback() {

                @Override
                public void run(Activity activity) {
                    jumpTo();
                }

            });
        }
    }

    /**
     * Failures to open the result activity are logged, not thrown.
     */
    private void jumpTo() {
        try {
            ExitResultActivity.open(mContext);
        } catch (Exception e) {
            LocalLog.w("jump to ExitResult fail", e);
        }
    }


    /**
     * Does nothing when the view has no parent or no listener; exceptions from the callback are
     * logged.
     */
    private void closeImmediate() {
        try {
            if (getParent() == null)
                return;
            if (mListener == null)
                return;

            mListener.closeViewCallback();
        } catch (Exception e) {
            LocalLog.w("closeImmediate", e);
        }
    }

    /**
     * Each attach records a show and sends two view events, then resets the flag and restarts the
     * countdown from the beginning.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActionReporter.recordShow(mContext, "Exit", "fn_exit");
        AnalyticsTracker.trackViewShow("ExitDiversionView");
        AnalyticsTracker.trackViewShowWithSession("ExitDiversionView", null, AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
        if (mAnimator != null) {
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    /**
     * Cancelling with the flag set keeps a detached view from jumping on its own.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }
}
