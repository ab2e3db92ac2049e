package internal.monetization.interstitial;

import android.content.Context;

import internal.monetization.AnalyticsTracker;
import internal.monetization.report.ActionReporter;
import mobi.melvono.nad.Ad;
import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.AdLoader2;

/**
 * Interstitials of a pop-up type (1: the memory monitor, slot "00209"), counted per day.
 */
public class InterstitialManager {
    private static final InterstitialManager INSTANCE = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return INSTANCE;
    }

    private static String slotOf(int type) {
        return type == 1 ? "00209" : "00210";
    }

    /**
     * Loads the type's interstitial and shows it once loaded.
     */
    public void showFallback(final Context context, int type) {
        final String slotId = slotOf(type);
        AdLoader2 loader = new AdLoader2(context, slotId);
        loader.setListener(new AdLoader2.AdLoadListener() {
            @Override
            public void onLoaded(Ad ad) {
                AnalyticsTracker.trackAd("interstitial", "loaded", slotId);
                ad.show();
                ActionReporter.recordShow(context, "Interstitial", slotId);
            }

            @Override
            public void onError(AdError2 error) {
                AnalyticsTracker.trackAd("interstitial", "error", slotId);
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onClicked() {
                AnalyticsTracker.trackAd("interstitial", "clicked", slotId);
            }
        });
        loader.load();
    }

    /**
     * Shows one while fewer than the allowed number were shown today.
     */
    public void showIfAllowed(Context context, int type, int allowed) {
        if (ActionReporter.getShowCount(context, ActionReporter.getReportKey("Interstitial"), slotOf(type)) < allowed) {
            showFallback(context, type);
        }
    }
}
