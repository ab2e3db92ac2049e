package com.evdador.toutiao;

import android.content.Context;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

/**
 * A network engine that loads native, feed or banner ads for one slot and hands each out as an
 * AdView.
 */
public abstract class AdEngine {
    protected Context context;
    private final AdConfig.AdConfigListener slotConfig;

    public AdEngine(Context context, AdConfig.AdConfigListener slotConfig) {
        this.context = context;
        this.slotConfig = slotConfig;
    }

    public Context getContext() {
        return context;
    }

    public AdConfig.AdConfigListener getSlotConfig() {
        return slotConfig;
    }

    protected abstract AdNetwork getAdType();

    public abstract void loadAd(AdSession session, AdViewParams params, AdEngineListener listener);

    public interface AdEngineListener {
        void onAdLoaded(AdView adView);

        void onAdError(AdError error);

        void onAdClicked();
    }
}
