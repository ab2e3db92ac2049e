// Stand-in for the AdMob SDK com.google.android.gms.ads (not served; its native-ad formats API): the load and open events of an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
