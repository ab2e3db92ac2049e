package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import internal.monetization.AnalyticsTracker;

/**
 * The module's own switches: stops the show without a config, with the config's open flag off or
 * with the function switched off.
 */
public class ConditionFactory implements ShowCondition {
    private final Object config;
    private final boolean open;
    private final boolean featureOn;

    private ConditionFactory(Object config, boolean open, boolean featureOn) {
        this.config = config;
        this.open = open;
        this.featureOn = featureOn;
    }

    public static ConditionFactory create(Object config, boolean open, boolean featureOn) {
        return new ConditionFactory(config, open, featureOn);
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        String reason = config == null ? "no_config" : !open ? "config_closed" : !featureOn ? "function_closed" : null;
        if (reason != null) {
            AnalyticsTracker.track(request.getTrackKey(), reason, null);
        }
        return reason != null;
    }
}
