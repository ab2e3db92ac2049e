package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import internal.monetization.AnalyticsTracker;
import internal.monetization.report.ActionReporter;

/**
 * Keeps pop-ups of different functions at least a minute apart; ad preloads are not held back.
 */
public class TriggerRuleLimit implements ShowCondition {
    public static TriggerRuleLimit create() {
        return new TriggerRuleLimit();
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        boolean blocked = !request.isPreload()
                && System.currentTimeMillis() - ActionReporter.getLastAnyShowTime(context) < 60 * 1000;
        if (blocked) {
            AnalyticsTracker.track(request.getTrackKey(), "other_pop_recent", null);
        }
        return blocked;
    }
}
