/*
 * Wraps AdRecordChecker for one fixed identifier behind a lazily created singleton. loadAd
 * requests the ad and, when it loads, every registered AdLoadedListener is notified. showAd
 * records an analytics event and hands display to AdRecordChecker with the caller's show listener.
 */
package com.miritix.camera.android.ad.adloader;

import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.log.Logger;

import java.util.ArrayList;

import mobi.melvono.nad.AdRecordChecker;

public class UnlockAdManager {

    public static final String discountResourceDbPath = ResourceAssets.rootDir + "resource.db";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UnlockAdManager instance = null;

    private UnlockAdManager() {
    }

    public static UnlockAdManager getInstance() {
        if (instance == null) {
            synchronized (UnlockAdManager.class) {
                if (instance == null) {
                    instance = new UnlockAdManager();
                }
            }
        }

        return instance;
    }


    /**
     * Duplicates are allowed, since add does not check for them; remove takes out one occurrence
     * per call.
     */
    private final ArrayList<AdLoadedListener> listeners = new ArrayList<>();

    public void addListener(AdLoadedListener listener) {
        Logger.info("asdasdfaf", "addAdLoadedListener");

        listeners.add(listener);
    }

    public void removeListener(AdLoadedListener listener) {
        listeners.remove(listener);
    }

    private AdRecordChecker.AdLoadListener loadListener = new AdRecordChecker.AdLoadListener() {
        @Override
        public void onLoad(String slotId) {
            // Iterating over a copy lets a listener remove itself inside onAdLoaded without
            // breaking the loop.
            for (AdLoadedListener listener : new ArrayList<>(listeners)) {
                listener.onAdLoaded();
            }
            Logger.info("adloader", "onLoad ： slotId ： " + slotId);
        }

        @Override
        public void onError(String slotId, String errorMessage) {
            // Errors are only logged; registered listeners are not told.
            Logger.info("adloader", "onError ： onError ： " + errorMessage);
        }
    };

    /** Loads the unlock ad, so that it is ready when the user asks to watch it. */
    public void loadAd() {
        AdRecordChecker.load("64405", loadListener);
    }

    public void showAd(AdRecordChecker.AdShowListener adShowListener) {
        TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "AdShow", "unlock_resource_ad");
        // Uses the same identifier as loadAd. The show event is recorded before this call,
        // whatever its outcome.
        AdRecordChecker.show("64405", adShowListener);
        Logger.info("asdasdfaf", "showAd");
    }
}
