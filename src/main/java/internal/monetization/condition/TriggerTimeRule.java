/*
 * Ad-cache rule: when relyOnAdCache is set it asks NativeAdManager for a cached ad of slotId. If
 * none comes back it stops the show, tracking 'no_ad_cache' with the slot id as extra data.
 */
package internal.monetization.condition;

import android.content.Context;
import android.support.annotation.NonNull;
import internal.monetization.AnalyticsTracker;
import mobi.melvono.nad.NativeAdManager;

/**
 * When the show relies on the ad cache, stops it while no ad of the slot is cached.
 */
public class TriggerTimeRule implements ShowCondition {
    private final boolean relyOnAdCache;
    private final String slotId;

    private TriggerTimeRule(boolean relyOnAdCache, String slotId) {
        this.relyOnAdCache = relyOnAdCache;
        this.slotId = slotId;
    }

    public static TriggerTimeRule create(boolean relyOnAdCache, String slotId) {
        return new TriggerTimeRule(relyOnAdCache, slotId);
    }

    @Override
    public boolean isAllowed(Context context, @NonNull ShowRequest request) {
        // With relyOnAdCache false the && short-circuits, so the cache is never queried and the
        // rule never stops the show.
        boolean blocked = relyOnAdCache && NativeAdManager.getInstance().getCachedAd(slotId, -1) == null;
        if (blocked) {
            AnalyticsTracker.track(request.getTrackKey(), "no_ad_cache", slotId);
        }
        return blocked;
    }
}
