// Stand-in for the AdMob SDK com.google.android.gms.ads (not served; its native-ad formats API): a native app install test ad.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String adUnitId) {
        super(adUnitId);
    }

    public NativeAd.Image getIcon() {
        return PLACEHOLDER;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
