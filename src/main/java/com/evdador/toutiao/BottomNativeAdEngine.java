/*
 * Loads a native ad from a config supplied by BottomNativeConfigProvider and reports the result to
 * the listener straight away, based on what BottomNativeAd.load returns. A null result is reported
 * as a no-fill error. Otherwise the ad is wrapped in a BottomNativeAdView. Only clicks are
 * forwarded from the SDK listener.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

@LocalLogTag("GuideNativeAdEngine")
public class BottomNativeAdEngine extends AdEngine {
    public BottomNativeAdEngine(Context context) {
        // No slot config listener is passed, because this engine reads its settings from
        // BottomNativeConfigProvider instead.
        super(context, null);
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.BOTTOM_NATIVE;
    }

    @Override
    public void loadAd(AdSession adSession, AdViewParams adParam, final AdEngineListener listener) {
        BottomNativeConfig config = BottomNativeConfigProvider.getConfig();

        // The loaded and failed callbacks are empty, so success or failure depends only on the
        // value returned here.
        BottomNativeAd bottomNativeAd = BottomNativeAd.load(context, config, new BottomNativeAdLoader.BottomNativeListener() {
            @Override
            public void onAdLoaded(BottomNativeAd ad) {

            }

            @Override
            public void onAdFailed(int errorCode) {
            }

            @Override
            public void onAdClicked() {
                LocalLog.d("BottomNativeAdEngine loadAd listener onAdClicked");
                listener.onAdClicked();
            }
        });
        // A null return is the only no-fill case.
        if (bottomNativeAd == null) {
            AdError adError = new AdError(adSession, getAdType(), AdErrorType.NO_FILL, "no fill error");
            adError.setDetail(String.valueOf(3));
            listener.onAdError(adError);
        } else {
            BottomNativeAdView view = new BottomNativeAdView(context, bottomNativeAd);
            listener.onAdLoaded(view);
        }
    }
}
