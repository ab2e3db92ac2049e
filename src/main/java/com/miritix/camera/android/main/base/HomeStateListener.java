package com.miritix.camera.android.main.base;

import com.miritix.camera.android.main.data.Bannerbean;

/**
 * Told when the home banners arrive (null when they could not be loaded).
 */
public interface HomeStateListener {
    void onBannerLoaded(Bannerbean bannerbean);
}
