/*
 * Caches a single native ad for the start page, fetched on demand unless the user is VIP. loadAd
 * builds view params for splash_ad_layout, starts a request, and records an analytics event. The
 * shared adListener stores the result, clears the loading flag, and forwards the ad to the
 * registered AdListener2. Callers use isAdAvailable and getNativeAd to read the cached ad. release
 * drops the adapter, the listener and the singleton, so the next getInstance starts with an empty
 * cache.
 */
package com.miritix.camera.android.ad;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.vip.manager.VipManager;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdViewParams;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

public class StartPageAdLoader {

    /**
     * Created on the first getInstance call; release sets it back to null.
     */
    private static StartPageAdLoader instance;
    /**
     * The last ad that loaded. It is kept until a later load replaces it, and isAdAvailable treats
     * it as absent once it has expired.
     */
    private NativeAd nativeAd;
    private AdListener2 adapter;

    private StartPageAdLoader() {
    }

    private NativeAdLoader.AdLoadListener adListener = new NativeAdLoader.AdLoadListener() {
        @Override
        public void onError(AdError adError) {
            if (Logger.isEnabled()) {
                Logger.debug("StartPageAdLoader", "loadAd onError: " + adError.getMessage());
            }
            // Clearing the flag lets the next loadAd retry. Any earlier cached ad is left as it
            // was.
            setLoading(false);
        }

        @Override
        public void onAdLoaded(NativeAd nativeAdNode) {
            // The ad is stored before the adapter is notified, so the adapter callback can already
            // read it through getNativeAd.
            StartPageAdLoader.this.nativeAd = nativeAdNode;
            setLoading(false);
            // Only an adapter set at the moment of loading hears about the ad; one registered
            // later has to read getNativeAd.
            if (adapter != null && nativeAdNode != null) {
                adapter.onAdLoaded(nativeAdNode);
            }
            if (Logger.isEnabled()) {
                Logger.debug("StartPageAdLoader", "loadAd success  " + nativeAdNode);
                Logger.debug("StartPageAdLoader", "nativeAdNode.getAdFormType() = " + nativeAdNode.getAdFormType());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getAdUnitId() = " + nativeAdNode.getAdUnitId());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getSlotId() = " + nativeAdNode.getSlotId());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getSlotName() = " + nativeAdNode.getSlotName());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getExpiredTime() = " + nativeAdNode.getExpiredTime());
                Logger.debug("StartPageAdLoader", "nativeAdNode.getDspType() = " + nativeAdNode.getDspType());
                Logger.debug("StartPageAdLoader", "nativeAdNode.isExpired() = " + nativeAdNode.isExpired());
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

    public static StartPageAdLoader getInstance() {
        if (instance == null) {
            instance = new StartPageAdLoader();
        }
        return instance;
    }

    /**
     * True from the start of a request until onError or onAdLoaded runs.
     */
    private boolean loading = false;

    public void loadAd() {
        // VIP users trigger no request and no analytics event.
        if (VipManager.isVip()) {
            return;
        }

        // Skips the request while one is pending, or while a cached ad exists that has not expired.
        if (loading || isAdAvailable()) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.debug("StartPageAdLoader", "start load ad ");
        }
        // Set before the request starts, so repeated calls while it is pending stop at the guard
        // above.
        setLoading(true);

        AdViewParams adViewParams = new AdViewParams.NativeAdViewBuilder(CameraApp.getApplication(), R.layout.splash_ad_layout)
                .setMediaViewId(R.id.nad_native_ad_media)
                .setAdChoicesViewId(R.id.nad_native_ad_choices_image)
                .setIconViewId(R.id.nad_native_ad_icon_image)
                .setTitleViewId(R.id.nad_native_ad_title_text)
                .setSubtitleViewId(R.id.nad_native_ad_subtitle_text)
                .setCallToActionViewId(R.id.nad_native_ad_call_to_action_text)
                .setClickableViewId(R.id.nad_native_ad_call_to_action_text)
                .build();

        NativeAdLoader adLoader = new NativeAdLoader(CameraApp.getApplication(), "64401", adViewParams);
        adLoader.setAdLoadListener(adListener);
        adLoader.loadAd(1);

        // The request event is recorded each time a load actually starts, not when a call is
        // skipped.
        TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "AdRequest", "start_page_ad");
    }

    public void setAdapter(AdListener2 adapter) {
        this.adapter = adapter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isAdAvailable() {
        // Expiry is checked on every call, so a cached ad can turn unavailable without any new
        // callback.
        return nativeAd != null && !nativeAd.isExpired();
    }

    /**
     * After this, the instance's listener field is null and the singleton is dropped. A later
     * getInstance builds a new loader with no cached ad and no adapter.
     */
    public void release() {
        setAdapter(null);
        adListener = null;
        instance = null;
    }
}
