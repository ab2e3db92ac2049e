/*
 * Count rule for one function: it reads the show count ActionReporter holds for the module's
 * report key and placement. It stops the show, tracking 'daily_limit', once that count reaches the
 * limit.
 */
package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import internal.monetization.AnalyticsTracker;
import internal.monetization.report.ActionReporter;

/**
 * Stops the show once the function has been shown the daily limit times today.
 */
public class ThresholdCondition implements ShowCondition {
    private final int dailyLimit;

    private ThresholdCondition(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public static ThresholdCondition create(int dailyLimit) {
        return new ThresholdCondition(dailyLimit);
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        int count = ActionReporter.getShowCount(context, ActionReporter.getReportKey(request.getModule()), request.getPlacement());
        // The check is inclusive: with a limit of 3, counts 0 to 2 pass and 3 stops; a limit of 0
        // stops any count of zero or more.
        boolean blocked = count >= dailyLimit;
        if (blocked) {
            AnalyticsTracker.track(request.getTrackKey(), "daily_limit", null);
        }
        return blocked;
    }
}
