package internal.monetization.drinking;

import android.content.Context;
import android.os.Build;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.WindowManager;

import internal.monetization.ActivityRegistry;
import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.common.utils.WindowUtils;

import mobi.melvono.BrightScreenConfig;
import mobi.melvono.BrightScreenConfig.BrightScreenConfigAccessor;
import mobi.melvono.ContextHolder;
import mobi.melvono.ui.DrinkingPopActivity;
import mobi.melvono.ui.DrinkingPopView;
import mobi.melvono.ui.DrinkingResultActivity;
import mobi.melvono.ui.DrinkingResultPage;

/**
 * Shows the drinking popup as a floating view or an activity, guarded by the "lock_pop_drinking"
 * registry entry.
 */
@LocalLogTag("StartShowDrinking")
public class DrinkingPopLauncher {
    private Context context;
    private BrightScreenConfig config;
    private WindowManager windowManager;

    public DrinkingPopLauncher(Context context, BrightScreenConfig config) {
        this.context = context;
        this.config = config;
        this.windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    private DrinkingResultPage.DrinkingResultPageListener resultListener = new DrinkingResultPage.DrinkingResultPageListener() {
        @Override
        public void closeViewCallback() {
            unlock();
        }
    };

    public void showResult(Context context, String slotId) {
        DrinkingResultActivity.startDrinkingResultActivity(context, slotId);
    }

    /**
     * The entry is present only while a floating view added by show is open.
     */
    private boolean isLocked() {
        return ActivityRegistry.getInstance().isShowing("lock_pop_drinking");
    }

    private boolean unlock() {
        return ActivityRegistry.getInstance().unregister("lock_pop_drinking");
    }

    /**
     * Closing the floating view removes the lock so the next show can go ahead.
     */
    private DrinkingPopView.DrinkingViewListener popListener = new DrinkingPopView.DrinkingViewListener() {
        @Override
        public void closeViewCallback() {
            unlock();
        }
    };

    public boolean show() {
        // A popup that is still open makes this call fail with "IS_SHOWING" instead of stacking a
        // second one.
        if (isLocked()) {
            AnalyticsTracker.logShowResult("failed", "fn_drinking", "IS_SHOWING");
            return false;
        }
        try {
            // Below Android O with pop model 0 an activity is used; otherwise a floating view, with the activity as fallback
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || BrightScreenConfigAccessor.getPopModelWindow(config) != 0) {
                DrinkingPopView popView = new DrinkingPopView(ContextHolder.getContext(), config, popListener);
                // On failure the activity is started instead, and no lock is taken, because the
                // lock is only put for an added view.
                boolean success = WindowUtils.addView(AppUtils.getAppContext(), popView, "startShowDrinking");
                if (!success) {
                    DrinkingPopActivity.startDrinkingPopActivity(context);
                    AnalyticsTracker.logShowMethod("startShowDrinking", "success", "activity");
                } else {
                    ActivityRegistry.getInstance().register("lock_pop_drinking", popView);
                }
            } else {
                DrinkingPopActivity.startDrinkingPopActivity(context);

            }
            // True means a view was added or an activity was started. Only an exception gives
            // false here.
            return true;
        } catch (Exception exception) {
            LocalLog.w("show Drinking failed, exception:"
                    + exception.getMessage());
            return false;
        }
    }

}
