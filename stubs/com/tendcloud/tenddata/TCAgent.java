// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata, not served): events are
// written to android.util.Log instead of being sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class TCAgent {
    private TCAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<?, ?> map) {
        Log.i("TCAgent", "event " + eventId + " label " + label + " " + map);
    }
}
