/*
 * Holds only the listener that a BottomNativeAd reports its load, failure and clicks to.
 */
package com.evdador.toutiao;

public class BottomNativeAdLoader {
    public interface BottomNativeListener {
        void onAdLoaded(BottomNativeAd ad);

        void onAdFailed(int errorCode);

        void onAdClicked();
    }
}
