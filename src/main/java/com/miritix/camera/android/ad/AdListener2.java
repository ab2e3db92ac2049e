package com.miritix.camera.android.ad;

import mobi.melvono.nad.NativeAd;

/**
 * Told when the start page ad has loaded.
 */
public interface AdListener2 {
    void onAdLoaded(NativeAd nativeAd);
}
