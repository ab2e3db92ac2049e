package com.miritix.camera.android.ad;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.vip.manager.VipManager;

import mobi.melvono.nad.a_2;
import mobi.melvono.nad.l;
import mobi.melvono.nad.m;
import mobi.melvono.nad.n;

/**
 * Holds at most one cached start page ad and forwards each load to the single listener set through
 * setAdapter.
 */
public class StartPageAdLoader {

    private static StartPageAdLoader instance;
    private m nativeAd;
    private AdListener2 adapter;

    private StartPageAdLoader() {
    }

    private l.a_2 adListener = new l.a_2() {
        @Override
        public void onError(a_2 adError) {
            if (Logger.isEnabled()) {
                Logger.debug("StartPageAdLoader", "loadAd onError: " + adError.a());
            }
            // Clearing the flag on error lets a later loadAd call try again.
            setLoading(false);
        }

        @Override
        public void onAdLoaded(m nativeAdNode) {
            // The ad is cached even when no listener is set, so getNativeAd can still hand it out
            // later.
            StartPageAdLoader.this.nativeAd = nativeAdNode;
            setLoading(false);
            if (adapter != null && nativeAdNode != null) {
                adapter.onAdLoaded(nativeAdNode);
            }
            if (Logger.isEnabled()) {
                Logger.debug("StartPageAdLoader", "loadAd success  " + nativeAdNode);
                Logger.debug("StartPageAdLoader", "nativeAdNode.getAdFormType() = " + nativeAdNode.g());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getAdUnitId() = " + nativeAdNode.d());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getSlotId() = " + nativeAdNode.a());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getSlotName() = " + nativeAdNode.b());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getExpiredTime() = " + nativeAdNode.e());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getDspType() = " + nativeAdNode.c());
                Logger.debug("StartPageAdLoader", "nativeAdNode.isExpired() = " + nativeAdNode.f());
            }
        }

        @Override
        public void onAdClicked() {
            if (Logger.isEnabled()) {
                Logger.debug("StartPageAdLoader", "loadAd clicked");
            }
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "AdCli", "start_page_ad");
        }
    };

    /**
     * Created on first use. release() clears it, so the next call builds a new loader with a new
     * callback.
     */
    public static StartPageAdLoader getInstance() {
        if (instance == null) {
            instance = new StartPageAdLoader();
        }
        return instance;
    }

    private boolean loading = false;

    public void loadAd() {
        // VIP users never send an ad request.
        if (VipManager.isVip()) {
            return;
        }

        // Skips the request while one is pending, or while a cached ad exists whose f() returns
        // false.
        if (loading || isAdAvailable()) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.debug("StartPageAdLoader", "start load ad ");
        }
        // Set before the request so repeated calls return early until onError or onAdLoaded clears
        // it.
        setLoading(true);

        n adViewParams = new n.a_2(CameraApp.getApplication(), R.layout.splash_ad_layout)
                .d(R.id.nad_native_ad_media)
                .f(R.id.nad_native_ad_choices_image)
                .e(R.id.nad_native_ad_icon_image)
                .a(R.id.nad_native_ad_title_text)
                .b(R.id.nad_native_ad_subtitle_text)
                .c(R.id.nad_native_ad_call_to_action_text)
                .g(R.id.nad_native_ad_call_to_action_text)
                .a();

        l adLoader = new l(CameraApp.getApplication(), "64401", adViewParams);
        adLoader.a(adListener);
        adLoader.a(1);

        // Counted once per request sent, whether or not an ad arrives.
        TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "AdRequest", "start_page_ad");
    }

    public void setAdapter(AdListener2 adapter) {
        this.adapter = adapter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public m getNativeAd() {
        return nativeAd;
    }

    public boolean isAdAvailable() {
        return nativeAd != null && !nativeAd.f();
    }

    /**
     * After this call the instance has no listener and no callback; use getInstance for a new
     * loader.
     */
    public void release() {
        setAdapter(null);
        adListener = null;
        instance = null;
    }
}
