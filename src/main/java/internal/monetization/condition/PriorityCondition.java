/*
 * Spacing rule for one function: it reads the last show time ActionReporter holds for the module's
 * report key and placement. It stops the show, tracking 'show_interval', when too little time has
 * passed.
 */
package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import internal.monetization.AnalyticsTracker;
import internal.monetization.report.ActionReporter;

/**
 * Stops the show while less than the interval (ms) has passed since the function's last show.
 */
public class PriorityCondition implements ShowCondition {
    private final long interval;

    private PriorityCondition(long interval) {
        this.interval = interval;
    }

    public static PriorityCondition create(long interval) {
        return new PriorityCondition(interval);
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        long last = ActionReporter.getLastShowTime(context, ActionReporter.getReportKey(request.getModule()), request.getPlacement());
        // With an interval of 3,600,000 ms and a last show 1,200,000 ms ago, the difference is
        // below the interval and the show stops; an interval of 0 stops nothing unless the stored
        // time is ahead of the clock.
        boolean blocked = System.currentTimeMillis() - last < interval;
        if (blocked) {
            AnalyticsTracker.track(request.getTrackKey(), "show_interval", null);
        }
        return blocked;
    }
}
