/*
 * Callbacks a BaiduInterstitialAd sends on load, click, dismissal, close or error.
 */
package com.evdador.toutiao;

public interface BaiduInterstitialListener {
    void onAdReady();

    void onAdClicked(BaiduInterstitialAd ad);

    void onAdDismiss();

    void onAdClose();

    void onError(String message);
}
