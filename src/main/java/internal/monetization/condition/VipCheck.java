package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;

import internal.monetization.AnalyticsTracker;

import mobi.melvono.ActionGate;

public class VipCheck implements ShowCondition {
    public static VipCheck create() {
        return new VipCheck();
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {

        ActionGate actionGate = ActionGate.getInstance();
        boolean notVip = !actionGate.checkAction(request.getPlacement(), null);
        if (notVip) {
            AnalyticsTracker.track(request.getTrackKey(), "show_by_vip", null);
            return true;
        }
        return false;
    }
}
