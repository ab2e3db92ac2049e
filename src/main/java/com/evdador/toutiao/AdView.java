package com.evdador.toutiao;

import android.view.View;
import android.view.ViewGroup;

import mobi.melvono.nad.AdViewParams;

/**
 * A loaded native ad of an engine, drawn on demand.
 */
public abstract class AdView {
    /**
     * Builds the ad's view for the container, or returns null when it has none.
     */
    public abstract View createView(ViewGroup container, AdViewParams params);

    /**
     * A type code of the ad's network; 0 unless the network has one.
     */
    public int getAdType() {
        return 0;
    }
}
