/*
 * Holds what a reward ad engine built on AdEngine2 is given at construction: the context, the slot
 * config, the load listener and the show listener. Getters expose these values, and slotId and
 * flow are left for subclasses to set. A concrete engine names its ad network through getAdType
 * and handles onLoaded for a code id.
 */
package com.evdador.toutiao;

import android.content.Context;

import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdRecordChecker;

/**
 * A reward ad engine for one slot config, with the listeners of the load and of the show.
 */
public abstract class RewardAdEngine extends AdEngine2 {
    private final Context context;
    private final AdConfig.AdConfigListener slotConfig;
    private final AdRecordChecker.AdLoadListener loadCallback;
    private final AdRecordChecker.AdShowListener rewardCallback;
    protected String slotId;
    protected int flow;

    /**
     * All four references are stored as given with no null checks, so each getter returns exactly
     * what the caller passed, null included.
     */
    public RewardAdEngine(Context context, AdConfig.AdConfigListener slotConfig, AdRecordChecker.AdLoadListener loadCallback, AdRecordChecker.AdShowListener rewardCallback) {
        this.context = context;
        this.slotConfig = slotConfig;
        this.loadCallback = loadCallback;
        this.rewardCallback = rewardCallback;
    }

    public Context getContext() {
        return context;
    }

    public AdConfig.AdConfigListener getSlotConfig() {
        return slotConfig;
    }

    public AdRecordChecker.AdLoadListener getLoadCallback() {
        return loadCallback;
    }

    public AdRecordChecker.AdShowListener getRewardCallback() {
        return rewardCallback;
    }

    protected abstract AdNetwork getAdType();

    public abstract void onLoaded(String codeId);

    public enum RewardLoadCallback {
        ACTION_LOAD
    }
}
