/*
 * Loads one interstitial ad through the ad SDK and reports it to an AdLoadCallback as a
 * displayable object that shows it later. The constructor creates the SDK native loader once
 * against the current activity. Each loadAd call builds a slot from the configured ad unit id. On
 * error the SDK code is mapped to a typed AdError. On success the ad is stored, given a click
 * listener that forwards to the callback, and then wrapped in a ToutiaoInteractionShow.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;

public class ToutiaoInterstitialLoader extends AdLoaderEngine {

    private TTAdNative adNative;
    /**
     * Holds the most recently loaded ad; each successful load overwrites it.
     */
    private TTInteractionAd interactionAd;


    public ToutiaoInterstitialLoader(Context context, AdConfig.AdConfigListener adConfig) {
        super(context, adConfig);
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
        adNative = ttAdManager.createAdNative(ActivityProvider.getActivity());
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TOUTIAO_INTERSTITIAL;
    }

    @Override
    public void loadAd(AdSession imp, AdLoadCallback listener) {
        // Same accepted size as the draw-feed slot, plus setOrientation(1). No ad count is set on
        // this slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSlotConfig().getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        // Error codes map exactly as in the feed loaders. Unknown codes become INTERNAL_ERROR, so
        // error is always set before setDetail.
        adNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String msg) {
                LocalLog.d("TTBanner, onError, code: " + code + " , msg: " + msg);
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
                // The code becomes the detail text, for example 20001 gives NO_FILL with detail
                // "20001".
                error.setDetail(String.valueOf(code));
                listener.onAdError(error);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                LocalLog.d("TTBanner, onFullScreenVideoAdLoad");
                interactionAd = ad;
                // The listener is attached before onAdLoaded, so a click during display reaches
                // listener.onAdClicked. Show and dismiss events are ignored.
                interactionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdDismiss() {

                    }
                });
                if (interactionAd != null) {
                    // The ad is only wrapped here, not shown; display waits until the caller
                    // invokes show() on the wrapper.
                    listener.onAdLoaded(new ToutiaoInteractionShow(interactionAd));
                }
            }
        });
    }

}
