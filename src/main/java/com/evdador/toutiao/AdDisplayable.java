package com.evdador.toutiao;

/**
 * A loaded interstitial ad of an engine, shown on the current activity.
 */
public abstract class AdDisplayable {
    public abstract void show();

    /**
     * A type code of the ad's network; 0 unless the network has one.
     */
    public int getAdType() {
        return 0;
    }
}
