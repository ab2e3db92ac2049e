/*
 * Loads one full-screen draw-feed ad through the ad SDK and hands it to the engine listener
 * wrapped in a ToutiaoDrawFeedView. The constructor creates the SDK native loader once. Each
 * loadAd call builds a slot from the configured ad unit id and asks for a single ad. The SDK
 * answers through either onError or onDrawFeedAdLoad. Errors become an AdError with a typed
 * reason, while a success wraps the first ad and then fetches its icon.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import java.util.List;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

public class ToutiaoDrawFeedLoader extends AdEngine {
    private TTAdNative adNative;

    public ToutiaoDrawFeedLoader(Context context, AdConfig.AdConfigListener adConfig) {
        super(context, adConfig);
        // The native loader is bound to the activity ActivityProvider returns at construction
        // time, and every later loadAd call reuses it.
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
        adNative = ttAdManager.createAdNative(ActivityProvider.getActivity());
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TOUTIAO_DRAW;
    }

    @Override
    public void loadAd(AdSession imp, AdViewParams adViewParams, AdEngine.AdEngineListener listener) {
        // Asks for exactly one ad sized for a 1080 by 1920 portrait screen, with deep links
        // allowed. With an ad count of 1, only ads.get(0) is read on success.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSlotConfig().getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(1)
                .build();
        adNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LocalLog.d("TTNative, onError, code: " + code + " , msg: " + msg);
                AdError error = null;
                // Known SDK codes map to specific error types. Any other code becomes
                // INTERNAL_ERROR, so error is never null after the switch, and the raw code is
                // kept through setDetail.
                switch (code) {
                    case 20001:
                        error = new AdError(imp, getAdType(), AdErrorType.NO_FILL, "No ads to show");
                        break;
                    case 40004:
                        error = new AdError(imp, getAdType(), AdErrorType.CONFIG_ERROR, "slotid can not be null");
                        break;
                    case -8:
                        error = new AdError(imp, getAdType(), AdErrorType.LOAD_TOO_FREQUENTLY, "network load too frequently");
                        break;
                    case -2:
                        error = new AdError(imp, getAdType(), AdErrorType.NETWORK_ERROR, "network error");
                        break;
                    default:
                        error = new AdError(imp, getAdType(), AdErrorType.INTERNAL_ERROR, "internal error");
                        break;
                }
                // The raw SDK code is kept as text, so a code of 40004 gives type CONFIG_ERROR
                // with detail "40004", and 12345 gives INTERNAL_ERROR with detail "12345".
                error.setDetail(String.valueOf(code));
                listener.onAdError(error);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                Log.i("wy", "onDrawFeedAdLoad: " + (ads == null ? 0 : ads.size()));
                // A null or empty list is reported to the listener through onAdError as NO_FILL.
                if (ads == null || ads.isEmpty()) {
                    Log.i("wy", "onDrawFeedAdLoad: ad is null");
                    listener.onAdError(new AdError(imp, getAdType(), AdErrorType.NO_FILL, "No ads to show"));
                    return;
                }
                // The view gets the slot config and this same listener, so its click callbacks
                // reach whoever called loadAd. The load is reported before the icon fetch starts.
                listener.onAdLoaded(new ToutiaoDrawFeedView(getContext(), ads.get(0), getSlotConfig(), listener));
                loadIcon(ads.get(0));
            }
        });
    }

    /**
     * Fetches the icon URL with no target view, ahead of createView binding the same URL into the
     * icon view.
     */
    private void loadIcon(TTDrawFeedAd TTDrawFeedAd) {
        ImageLoader.load(context, TTDrawFeedAd.getIcon().getImageUrl());
    }
}
