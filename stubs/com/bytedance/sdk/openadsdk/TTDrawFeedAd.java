// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): a draw-feed test ad, whose
// "video" view is a plain view with its title and text.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTDrawFeedAd extends TTFeedAd {
    private View adView;

    TTDrawFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public View getAdView() {
        if (adView == null) {
            adView = TestAd.view(context, slot);
        }
        return adView;
    }
}
