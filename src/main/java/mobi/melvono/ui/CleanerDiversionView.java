/*
 * Shows a full-size layout with one diversion image sized to the screen, a go button and a
 * countdown badge, and asks a listener to close it when done. The image comes from a resource id,
 * a URL loaded with Glide, a decoded file path, or a built-in default, tried in that order. The
 * countdown animator is built at construction, started on attach, and cancelled on detach or
 * close. The shouldBeCancel flag stops a cancelled run from starting the auto action. A go tap, or
 * an auto-goto at the end of the countdown, closes the view and calls jump. jump launches either
 * the data's own activity or a target picked by the config's display mode.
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
import internal.monetization.launch.LaunchCallbacks;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.report.ActionReporter;

import mobi.melvono.CleanPopConfig;
import mobi.melvono.CleanerActivityResolver;
import mobi.melvono.CleanerResultActivity;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.DiversionData;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;

@LocalLogTag("CleanerDiversionView")
public class CleanerDiversionView extends RelativeLayout{
    private Context mContext;
    private CleanPopConfig mCleanerConfig;
    private RelativeLayout mLayoutCleanerPopView;
    final WindowManager mWindowManager;
    private CleanerPopView.CleanerPopViewListener mListener;
    private ImageView skipImg;
    private RelativeLayout imageContainer;
    private Animator mAnimator;
    private CountdownDrawable mCdDrawable;
    /**
     * Set before each cancel, because Animator.cancel also fires onAnimationEnd and that must not
     * reach autoGoto. Cleared when the animator starts on attach.
     */
    private boolean shouldBeCancel = false;
    private int screenWidth;

    /**
     * Millisecond timestamp taken at construction and sent in the params of the attach analytics
     * event.
     */
    public String attachWindowSessionStr;

    public CleanerDiversionView(Context context, CleanPopConfig cleanerConfig, DiversionData data, CleanerPopView.CleanerPopViewListener listener) {
        super(context);
        mContext = context;
        mCleanerConfig = cleanerConfig;
        mListener = listener;
        attachWindowSessionStr = Long.toString(System.currentTimeMillis());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        diversionData = data;
        initView(context);
    }

    /**
     * Field initializers run before the constructor body, so this null is set before the
     * constructor assigns the data, and initView then reads the assigned value.
     */
    DiversionData diversionData = null;

    private void initView(Context context) {
        mLayoutCleanerPopView = (RelativeLayout) View.inflate(context, ResourceIds.LayoutIds.monsdk_clean_layout_diversion, null);
        addView(mLayoutCleanerPopView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageContainer = findViewById(ResourceIds.ViewIds.monsdk_clean_pop);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The container is 90% of the screen width with a 340:276 aspect. A 1080 px screen gives
        // 972 px wide and 972*276/340 = 789 px high, with integer division.
        int containerWidth = screenWidth * 90  / 100;
        int containerHeight = containerWidth * 276 / 340;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        params.width = containerWidth;
        params.height = containerHeight;
        imageContainer.setLayoutParams(params);

        skipImg = (ImageView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_diversion_img_skip);

        ImageView imageView = (ImageView) mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_diversion_image);

        TextView gotoButton = mLayoutCleanerPopView.findViewById(ResourceIds.ViewIds.monsdk_clean_diversion_button_goto);

        RelativeLayout.LayoutParams buttonParmas = (RelativeLayout.LayoutParams) gotoButton.getLayoutParams();
        // The button is half the container width and 45/276 of its height, with a bottom margin of
        // 20/276 of the height. For the 972 by 789 container that is 486 by 128 px with a 57 px
        // margin.
        buttonParmas.width = containerWidth/2;
        buttonParmas.height = containerHeight *45/276;
        buttonParmas.setMargins(buttonParmas.leftMargin, buttonParmas.topMargin, buttonParmas.rightMargin,(int)(containerHeight*20/276.0f));
        gotoButton.setLayoutParams(buttonParmas);

        // A nonzero getType value is used as a drawable resource id. Otherwise the URL from
        // getTitle is tried, then a file path from getDescription, then the built-in image.
        int icon = diversionData.getType();
        String imageUrl = diversionData.getTitle();
        if(icon != 0) {
            imageView.setImageResource(icon);
        }else if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext).load(imageUrl).into(imageView);
        }else {
            String path = diversionData.getDescription();
            if (!TextUtils.isEmpty(path)) {
                // A decode failure is swallowed and leaves the image empty. decodeFile returns
                // null for a file it cannot decode, so setImageBitmap may get null.
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            }else {
                imageView.setImageResource(ResourceIds.ImageIds.monsdk_water_diversion_image);
            }
        }
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing first cancels the animator with shouldBeCancel set, so the countdown
                // cannot also fire autoGoto after this launch.
                closeView();
                jump("diversion");
            }
        });
        // The countdown badge uses one color for its three color arguments and white for the last.
        // The animator below drives its progress and showNumber properties.
        mCdDrawable = new CountdownDrawable(1, context.getResources().getColor(ResourceIds.ColorIds.monsdk_clean_diversion_count_down_bg),
                context.getResources().getColor(ResourceIds.ColorIds.monsdk_clean_diversion_count_down_bg),context.getResources().getColor(ResourceIds.ColorIds.monsdk_clean_diversion_count_down_bg),
                5, Color.WHITE);

        skipImg.setImageDrawable(mCdDrawable);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        skipImg.setVisibility(View.VISIBLE);
        // Only built here. onAttachedToWindow starts it, so the countdown runs while the view is
        // shown.
        mAnimator = prepareAnimator();
    }



    /**
     * Runs progress from 1 to 0 and the shown number from whole seconds to 0, together and
     * linearly, over the configured time. A time of 0 hides the badge and returns null, and every
     * caller skips a null animator.
     */
    private Animator prepareAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        long timeMills = CleanPopConfig.CleanPopConfigAccessor.getCountDownTime(mCleanerConfig);

        if (timeMills == 0) {
            LocalLog.d("cleanerPop countDown time Function is closed");
            skipImg.setVisibility(View.GONE);
            return null;
        }

        // Seconds are truncated: 4500 ms shows 4 and counts to 0 over 4.5 s.
        int seconds = (int) (timeMills/1000);
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1, 0);
        progressAnimator.setDuration(timeMills);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a countdown that ends without cancel gets here with the flag clear.
                if(!shouldBeCancel) {
                    autoGoto();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ObjectAnimator numAnimator = ObjectAnimator.ofInt(mCdDrawable, "showNumber", seconds, 0);
        numAnimator.setDuration(timeMills);
        numAnimator.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(progressAnimator, numAnimator);
        return animatorSet;
    }

    private void autoGoto() {
        // With auto goto on, the view launches and then closes. Otherwise the badge turns into a
        // close icon, and setCloseClick, the only place that gives the badge a click listener,
        // makes it tappable only from this point.
        if (CleanPopConfig.CleanPopConfigAccessor.isDiversionAutoGoto(mCleanerConfig)) {
            jump("diversion_auto");
            closeView();
        }else {
            skipImg.setImageResource(ResourceIds.ImageIds.monsdk_interad_float_close);
            setCloseClick();
        }
    }

    private void setCloseClick() {
        skipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClose("fn_cleaner");

                closeView();
            }
        });
    }

    private void closeView() {
        // With no animator the flag is left alone, since nothing could fire autoGoto.
        if (mAnimator != null) {
            shouldBeCancel = true;
            mAnimator.cancel();
        }
        closeImmediate();
    }

    /**
     * chance labels the trigger for logs and analytics. If the data names an activity, that
     * activity is launched with the data's URL string and the method returns. Otherwise the
     * display mode decides: 1 opens the cleaner activity and then the result page, 2 opens it
     * without the result page, and any other value opens TransparentActivity and then the result
     * page.
     */
    public void jump(String chance) {
        LocalLog.d("jump to App activity by chance: " + chance);
        if (diversionData != null) {
            String appData = diversionData.getUrl();

            LocalLog.d("Cleanersdk jump to App activity by appData: " + appData);

            Class activity = diversionData.getActivity();

            if (activity != null) {
                AnalyticsTracker.trackJump("fn_cleaner", chance);
                ActivityLauncher.launch(mContext, activity, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", "target_activity_without_result_page", appData, new LaunchCallbacks.ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        // Records the show only once the launched activity is handed to the
                        // callback.
                        ActionReporter.recordShow(mContext, "Cleaner", "fn_cleaner");
                    }
                });

                return;
            }
        }

        // getTargetAppDisplay is read again for the second branch, so both checks see the config
        // as it is at that moment.
        if(CleanPopConfig.CleanPopConfigAccessor.getTargetAppDisplay(mCleanerConfig) == 1) {   // have result page
            AnalyticsTracker.setJumpWithResultPage(true);
            Class targetActivity = CleanerActivityResolver.getCleanerActivity();
            ActivityLauncher.launch(mContext, targetActivity, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", "target_activity_with_result_page", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // Opens the result page after the cleaner activity has been launched.
                    jumpTo();
                }
            });
        }else if (CleanPopConfig.CleanPopConfigAccessor.getTargetAppDisplay(mCleanerConfig) == 2){ // not have result page
            AnalyticsTracker.setJumpWithoutResultPage(true);
            Class targetActivity = CleanerActivityResolver.getCleanerActivity();
            ActivityLauncher.launch(mContext, targetActivity, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", "target_activity_without_result_page", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    ActionReporter.recordShow(mContext, "Cleaner", "fn_cleaner");
                }
            });
        }else {
            AnalyticsTracker.setJumpToTransparent(true);
            // open TransparentActivity
            ActivityLauncher.launch(mContext, TransparentActivity.class, "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // The transparent activity serves only as a host. The result page is opened
                    // from its callback.
                    jumpTo();
                }
            });
        }
    }

    private void jumpTo() {
        try {
            // Failures are logged and not thrown, so the launch callback always returns normally.
            CleanerResultActivity.open(mContext, "s_f_p_c");
        }catch (Exception e) {
            LocalLog.w("jump to ExitResult fail", e);
        }
    }
    // asks the listener to close this view while it is attached
    private void closeImmediate() {
        try {
            if (getParent() != null) {
                if (mListener != null) {
                    mListener.closeViewCallback();
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener are logged here, so closing never throws out of a
            // click or animation callback.
            LocalLog.w("closeImmediate", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalyticsTracker.trackViewShown("CleanerDiversionView");
        AnalyticsTracker.trackViewAttached("CleanerDiversionView", null, AnalyticsTracker.buildParams(attachWindowSessionStr,null,null));

        if (mAnimator != null) {
            // Clearing the flag on each attach lets a later run that ends on its own reach
            // autoGoto again.
            shouldBeCancel = false;
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAnimator != null) {
            // Cancelling on detach stops the countdown from launching anything after the view is
            // gone.
            shouldBeCancel = true;
            mAnimator.cancel();
        }
    }
}
