// Stand-in for the AdMob SDK com.google.android.gms.ads (not served; its native-ad formats API): a native content test ad.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId) {
        super(adUnitId);
    }

    public NativeAd.Image getLogo() {
        return PLACEHOLDER;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
