/*
 * Sends each UI event, with or without a label, to both trackers, TalkingData first.
 */
package com.miritix.camera.android.analytics;

import android.content.Context;

/**
 * Reports a UI event to both TalkingData and AppsFlyer.
 */
public class AnalyticsTracker {

    public static void onEvent(Context context, String eventId) {
        TalkingDataTracker.onEvent(context, eventId);
        AppsFlyerTracker.trackEvent(context, eventId);
    }

    /**
     * The label goes unchanged to both trackers.
     */
    public static void onEventWithLabel(Context context, String eventId, String label) {
        TalkingDataTracker.onEventWithLabel(context, eventId, label);
        AppsFlyerTracker.trackEventWithLabel(context, eventId, label);
    }
}
