package internal.monetization.launch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import internal.monetization.AnalyticsTracker;

/**
 * Watches a pop-up activity: one that leaves the screen before its own close path ran
 * (setShowing(false)) is finished, so it does not wait in the recent tasks.
 */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private boolean showing = true;

    public LifecycleMonitor(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        AnalyticsTracker.trackShow(activity.getClass().getSimpleName());
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        if (!showing) {
            AnalyticsTracker.trackClose(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity stopped) {
        if (stopped == activity && showing && !activity.isFinishing()) {
            AnalyticsTracker.trackClose(activity.getClass().getSimpleName(), "left");
            activity.finish();
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override public void onActivityCreated(Activity a, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityResumed(Activity a) { }
    @Override public void onActivityPaused(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle outState) { }
}
