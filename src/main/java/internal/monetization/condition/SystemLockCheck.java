package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.AppUtils;

public class SystemLockCheck implements ShowCondition {
    public static SystemLockCheck create() {
        return new SystemLockCheck();
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        boolean systemLockShown = AppUtils.isSystemLockShown(context);
        if (systemLockShown) {
            AnalyticsTracker.track(request.getTrackKey(), "is_system_lock_shown", null);
            return true;
        }

        return false;
    }
}
