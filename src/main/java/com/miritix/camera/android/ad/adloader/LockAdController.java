package com.miritix.camera.android.ad.adloader;

/**
 * Waits for the ad of a locked or downloaded resource: the result comes once its loading has
 * finished.
 */
public abstract class LockAdController {
    public abstract void onResult(boolean success);

    public void setLoadingFinished(boolean loadingFinished) {
        onResult(loadingFinished);
    }
}
