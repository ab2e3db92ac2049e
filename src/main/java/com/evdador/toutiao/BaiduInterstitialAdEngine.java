/*
 * Loads an interstitial ad and delivers it to an AdLoadCallback as a BaiduInterstitialShower once
 * the SDK reports it is ready. The app id comes from the global config's "BaiduInterstitial" slot,
 * and the ad unit id comes from this engine's slot config. Clicks and errors are forwarded to the
 * callback. On devices of the checked brand, a second load is scheduled one second later if the ad
 * is still not ready.
 */
package com.evdador.toutiao;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.paz.log.LocalLog;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;

public class BaiduInterstitialAdEngine extends AdLoaderEngine {
    public BaiduInterstitialAdEngine(Context context, AdConfig.AdConfigListener config) {
        super(context, config);
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.BAIDU_INTERSTITIAL;
    }

    @Override
    public void loadAd(final AdSession adSession, final AdLoadCallback callback) {
        // The app id is looked up through the global config, and a missing config or slot leaves
        // it null.
        String appId = null;
        AdConfig config = AdConfigManager.getConfig();
        if (config != null) {
            AdConfig.AdSlotConfig slotConfig = config.getSlotConfig("BaiduInterstitial");
            if (slotConfig != null) {
                appId = slotConfig.getAppId();
            }
        }
        // When no app id is found, the method reports an error and returns.
        if (appId == null) {
            LocalLog.d("BaiduInterstitialAdEngine loadAd appId is null");
            callback.onAdError(new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, "appId is null"));
            return;
        }
        // The SDK is initialized with the engine's context before the ad is created.
        BaiduBannerView.init(context, appId);

        Activity activity = ActivityProvider.getActivity();
        // The ad is bound to whichever activity ActivityProvider returns at load time.
        final BaiduInterstitialAd interstitialAd = new BaiduInterstitialAd(activity, getSlotConfig().getAdUnitId());
        interstitialAd.setListener(new BaiduInterstitialListener() {
            @Override
            public void onAdReady() {
                // The callback receives a shower that keeps a reference to this ad, so showing
                // happens later through that object.
                callback.onAdLoaded(new BaiduInterstitialShower(context, interstitialAd));
                LocalLog.d("BaiduInterstitialAdEngine loadAd listener onAdReady");
            }

            @Override
            public void onAdClicked(BaiduInterstitialAd ad) {
                callback.onAdClicked();
                LocalLog.d("BaiduInterstitialAdEngine loadAd listener onAdClicked");
            }

            // Dismiss and close events are not forwarded to the callback.
            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onError(String errMsg) {
                AdError adError = new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, errMsg);
                adError.setDetail(errMsg);
                callback.onAdError(adError);
                LocalLog.d("BaiduInterstitialAdEngine loadAd listener onError:" + adError.toString());
            }
        });
        interstitialAd.load();
        // On Xiaomi devices, load once more after a second if the ad is not ready yet
        if (isXiaomiDevice()) {
            // new Handler() binds to the calling thread's Looper, so this branch needs loadAd to
            // run on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry runs only if the ad is not ready by then, so an ad that loaded
                    // within the second is not requested again.
                    if (!interstitialAd.isReady()) {
                        interstitialAd.load();
                    }
                }
            }, 1000);
        }
    }

    private boolean isXiaomiDevice() {
        return Build.BRAND.toLowerCase().contains("xiaomi");
    }
}
