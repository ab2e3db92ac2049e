/*
 * Displayable that holds an InterstitialAD already received by TencentInterstitialEngine. show
 * hands straight to that SDK object, and getAdType returns a fixed constant that
 * TencentNativeExpressAd returns as well.
 */
package com.evdador.toutiao;

import android.content.Context;

import com.qq.e.ads.interstitial.InterstitialAD;

public class TencentInterstitialAd extends AdDisplayable {
    private Context context;

    private InterstitialAD interstitialAd;

    public TencentInterstitialAd(Context context, InterstitialAD interstitialAd) {
        super();
        this.context = context;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public int getAdType() {
        return 536871040;
    }
}
