/*
 * Loads one image feed ad through the ad SDK and hands it to the engine listener wrapped in a
 * ToutiaoFeedView. The constructor creates the SDK native loader once against the current
 * activity, and each loadAd call reuses it with a slot built from the configured ad unit id. The
 * SDK answers through onError, which maps its code to a typed AdError, or through onFeedAdLoad. On
 * success the first ad is delivered and its cover image and icon are fetched ahead of display.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

public class ToutiaoFeedLoader extends AdEngine {

    private TTAdNative adNative;

    public ToutiaoFeedLoader(Context context, AdConfig.AdConfigListener adConfig) {
        super(context, adConfig);
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
        adNative = ttAdManager.createAdNative(ActivityProvider.getActivity());
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TOUTIAO_NATIVE;
    }

    @Override
    public void loadAd(AdSession imp, AdViewParams adViewParams, AdEngine.AdEngineListener listener) {
        // Requests one ad with an accepted image size of 600 by 257, a wide ratio of about 2.33 to
        // 1 (600 / 257).
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSlotConfig().getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setAdCount(1)
                .build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LocalLog.d("TTNative, onError, code: " + code + " , msg: " + msg);
                // Each listed SDK code picks an error type, and every other code falls to
                // INTERNAL_ERROR, so error is set before setDetail runs.
                AdError error = null;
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
                // The raw code travels as detail text, for example -8 gives LOAD_TOO_FREQUENTLY
                // with detail "-8".
                error.setDetail(String.valueOf(code));
                listener.onAdError(error);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null list, an empty list or a null first ad are reported to the listener as no
                // fill.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                    listener.onAdError(new AdError(imp, getAdType(), AdErrorType.NO_FILL, "No ads to show"));
                    return;
                }
                // The wrapped view shares this listener, so its clicks reach the caller of loadAd.
                // The load is reported before the image fetch starts.
                listener.onAdLoaded(new ToutiaoFeedView(context, ads.get(0), getSlotConfig(), listener));
                loadImages(ads.get(0));
            }
        });
    }

    /**
     * Fetches the first cover image only when the list has one. The icon is fetched either way, so
     * an ad with no images still gets its icon requested.
     */
    private void loadImages(TTFeedAd nativeUnifiedAd) {
        if (nativeUnifiedAd.getImageList() != null && !nativeUnifiedAd.getImageList().isEmpty()) {
            ImageLoader.load(context, nativeUnifiedAd.getImageList().get(0).getImageUrl());
        }
        ImageLoader.load(context, nativeUnifiedAd.getIcon().getImageUrl());
    }
}
