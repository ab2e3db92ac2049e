/*
 * Loads one native ad through the Google Mobile Ads AdLoader for this engine's slot and passes the
 * result to an AdEngineListener. loadAd reads the ad unit id and style from the slot config and
 * registers a loaded callback for each format the style allows. It then attaches one shared
 * AdListener for failures and opens, and builds and starts the request. Each loaded ad is wrapped
 * in a format-specific item and passed to onAdLoaded. It is then described in a map of session and
 * device fields, which is logged as JSON and sent through AdReporter.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.gson.Gson;

import java.util.Map;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

@LocalLogTag("AdmobNativeAdvancedAdEngine")
public class AdmobNativeAdvancedAdEngine extends AdEngine {
    public AdmobNativeAdvancedAdEngine(Context context, AdConfig.AdConfigListener config) {
        super(context, config);
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.ADMOB_NATIVE_ADVANCED;
    }

    @Override
    public void loadAd(final AdSession session, AdViewParams adParams, final AdEngineListener listener) {
        // The ad unit id comes from the engine's own slot config. Each call builds a new loader
        // and request, so nothing is reused between loads.
        AdLoader.Builder builder = new AdLoader.Builder(context, getSlotConfig().getAdUnitId());
        int adStyle = getSlotConfig().getAdStyle();
        // Both formats start enabled, so any style other than 1 or 2 takes the empty default
        // branch and requests both.
        boolean supportAppInstallAd = true;
        boolean supportContentAd = true;
        // 1: content ads only, 2: app install ads only, anything else: both
        switch (adStyle) {
            case 1:
                supportAppInstallAd = false;
                supportContentAd = true;
                break;
            case 2:
                supportAppInstallAd = true;
                supportContentAd = false;
                break;
            default:
        }
        LocalLog.d("loadAd start");
        // Only formats with a registered callback can be delivered by the loader, so style 1 never
        // yields an app install ad and style 2 never yields a content ad.
        if (supportAppInstallAd) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    LocalLog.d("AdmobNativeAdvancedAdEngine loadAd listener onAppInstallAdLoaded");
                    // The listener is notified before the report map is built, so a failure in
                    // building or reporting the map cannot hold back delivery of the ad.
                    listener.onAdLoaded(new AdmobAppInstallAdItem(context, appInstallAd));

                    // The mapper reads the loaded ad, and the chained calls add the session id,
                    // slot id, ad unit id, and platform, version, device, OS, network, carrier,
                    // locale and screen fields before toMap produces the report.
                    Map map = AdDataMapper.create(new AdmobAdMapper(context, appInstallAd))
                            .withSessionId(session.getSessionId())
                            .withSlotId(session.getSlotId())
                            .withAdUnitId(getSlotConfig().getAdUnitId())
                            .withPlatform()
                            .withVersion()
                            .withSdk()
                            .withDevice()
                            .withOs()
                            .withNetwork()
                            .withCarrier()
                            .withLocale()
                            .withScreen()
                            .toMap();
                    LocalLog.d("AdmobNativeAdvancedAdEngine loadAd listener onAppInstallAdLoaded "
                            + new Gson().toJson(map));
                    // App install ads are reported with the type string "2", while content ads use
                    // "1".
                    AdReporter.report("2", map);
                }
            });
        }
        if (supportContentAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    LocalLog.d("AdmobNativeAdvancedAdEngine loadAd listener onContentAdLoaded");
                    listener.onAdLoaded(new AdmobContentAdItem(context, contentAd));

                    Map map = AdDataMapper.create(new AdmobAdMapper(context, contentAd))
                            .withSessionId(session.getSessionId())
                            .withSlotId(session.getSlotId())
                            .withAdUnitId(getSlotConfig().getAdUnitId())
                            .withPlatform()
                            .withVersion()
                            .withSdk()
                            .withDevice()
                            .withOs()
                            .withNetwork()
                            .withCarrier()
                            .withLocale()
                            .withScreen()
                            .toMap();
                    LocalLog.d("AdmobNativeAdvancedAdEngine loadAd listener onContentAdLoaded "
                            + new Gson().toJson(map));
                    AdReporter.report("1", map);
                }
            });
        }
        // This single listener serves both formats, because failures and opens are not tied to one
        // format's callback.
        AdLoader loader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdError adError;
                // Both the internal-error and invalid-request codes map to INTERNAL_ERROR. Any
                // code not listed falls through to UNSPECIFIED_ERROR, so new SDK codes still
                // produce an error.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        adError = new AdError(session, getAdType(), AdErrorType.INTERNAL_ERROR, "internal error");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        adError = new AdError(session, getAdType(), AdErrorType.INTERNAL_ERROR, "invalid request");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        adError = new AdError(session, getAdType(), AdErrorType.NETWORK_ERROR, "network error");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        adError = new AdError(session, getAdType(), AdErrorType.NO_FILL, "no fill");
                        break;
                    default:
                        adError = new AdError(session, getAdType(), AdErrorType.UNSPECIFIED_ERROR, "unspecified error");
                }
                // The raw SDK code is kept as the detail, so two errors of the same type can still
                // be told apart.
                adError.setDetail(String.valueOf(errorCode));
                LocalLog.d("AdmobNativeAdvancedAdEngine loadAd listener onAdFailedToLoad adError:" + adError.toString());
                listener.onAdError(adError);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LocalLog.d("AdmobNativeAdvancedAdEngine loadAd listener onAdClicked");
                listener.onAdClicked();
            }
        }).build();

        // The request is a plain AdRequest with no targeting. Results arrive later through the
        // callbacks registered above.
        loader.loadAd(new AdRequest.Builder().build());
    }
}
