package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.AppUtils;

/**
 * 判断 activity 是否为top activity
 *
 */
public class TopActivityCheck implements ShowCondition {
    public static TopActivityCheck create() {
        return new TopActivityCheck();
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        boolean isTop = AppUtils.isTopActivity(context);
        if (!isTop) {
            return false;
        }
        AnalyticsTracker.track(request.getTrackKey(), "is_top_activity", null);
        return true;
    }
}
