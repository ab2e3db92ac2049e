// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): a feed test ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }
}
