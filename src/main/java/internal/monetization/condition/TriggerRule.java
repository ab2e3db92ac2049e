/*
 * Screen-state rule: it asks PowerManager whether the device is interactive and, if not, stops the
 * show and tracks 'screen_off'.
 */
package internal.monetization.condition;

import android.support.annotation.NonNull;
import android.content.Context;
import android.os.PowerManager;

import internal.monetization.AnalyticsTracker;

/**
 * Stops the show while the screen is off.
 */
public class TriggerRule implements ShowCondition {
    public static TriggerRule create() {
        return new TriggerRule();
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a power service the screen is taken as on, and the show is let through.
        boolean blocked = pm != null && !pm.isInteractive();
        if (blocked) {
            AnalyticsTracker.track(request.getTrackKey(), "screen_off", null);
        }
        return blocked;
    }
}
