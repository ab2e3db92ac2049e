package com.evdador.toutiao;

import android.content.Context;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdNetwork;

/**
 * A network engine that loads interstitial ads for one slot and hands each out as an
 * AdDisplayable.
 */
public abstract class AdLoaderEngine {
    protected Context context;
    private final AdConfig.AdConfigListener slotConfig;

    public AdLoaderEngine(Context context, AdConfig.AdConfigListener slotConfig) {
        this.context = context;
        this.slotConfig = slotConfig;
    }

    public AdConfig.AdConfigListener getSlotConfig() {
        return slotConfig;
    }

    protected abstract AdNetwork getAdType();

    public abstract void loadAd(AdSession session, AdLoadCallback callback);

    public interface AdLoadCallback {
        void onAdLoaded(AdDisplayable ad);

        void onAdError(AdError error);

        void onAdClicked();

        void onAdClosed();
    }
}
