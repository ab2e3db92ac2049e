/*
 * Shows a loaded interstitial ad on whichever activity ActivityProvider returns when show() is
 * called, not on the activity used at load time.
 */
package com.evdador.toutiao;

import android.app.Activity;
import android.content.Context;

public class BaiduInterstitialShower extends AdDisplayable {
    private Context context;
    private BaiduInterstitialAd interstitialAd;
    public BaiduInterstitialShower(Context context, BaiduInterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show() {
        Activity activity = ActivityProvider.getActivity();
        interstitialAd.show(activity);
    }
}
