package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.AppUtils;

public class CallingCheck implements ShowCondition {
    public static CallingCheck create() {
        return new CallingCheck();
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        boolean idle = AppUtils.getCallState(context) == TelephonyManager.CALL_STATE_IDLE;
        if (idle) {
            return false;
        }
        AnalyticsTracker.track(request.getTrackKey(), "is_calling", null);
        return true;
    }
}
