// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): a banner test ad, a plain view
// with its title and text.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTBannerAd {
    private final View bannerView;

    TTBannerAd(Context context, AdSlot slot) {
        bannerView = TestAd.view(context, slot);
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setSlideIntervalTime(int intervalMs) {
    }

    /** Taps reach onAdClicked; onAdShow comes when the view is attached to a window. */
    public void setBannerInteractionListener(AdInteractionListener listener) {
        bannerView.setOnClickListener(v -> listener.onAdClicked(v, 1));
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, 1);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
