/*
 * Sampling rule: it stops a random share of shows and tracks each stop under the request's track
 * key as 'show_rate'.
 */
package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.RandomUtils;

/**
 * Lets the show pass with the given chance in percent.
 */
public class LimitCondition implements ShowCondition {
    private final int showRate;

    private LimitCondition(int showRate) {
        this.showRate = showRate;
    }

    public static LimitCondition create(int showRate) {
        return new LimitCondition(showRate);
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        // hit draws 0 to 99 and passes when the draw is below showRate, so 30 passes 30 in 100 and
        // blocks 70; 0 or less always blocks and 100 or more never does.
        boolean blocked = !RandomUtils.hit(showRate);
        if (blocked) {
            AnalyticsTracker.track(request.getTrackKey(), "show_rate", null);
        }
        return blocked;
    }
}
