package com.miritix.camera.android.ad.adloader;

/**
 * Told when the unlock ad has loaded.
 */
public interface AdLoadedListener {
    void onAdLoaded();
}
