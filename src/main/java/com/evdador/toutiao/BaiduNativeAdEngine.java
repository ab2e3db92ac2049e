/*
 * Requests a single feed ad and delivers its first item to the listener through a
 * BaiduNativeAdViewFactory. The app id is read from the global config's "BaiduNative" slot, and
 * the SDK is initialized through BaiduBannerView before loading. The ad unit id comes from this
 * engine's slot config. On success, the item's image, icon and logo are requested before the
 * factory is passed on. SDK failure codes are mapped to AdError types, and the code's name is used
 * as both the message and the detail.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;

import java.util.List;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

public class BaiduNativeAdEngine extends AdEngine {
    public BaiduNativeAdEngine(Context context, AdConfig.AdConfigListener config) {
        super(context, config);
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.BAIDU_NATIVE;
    }

    @Override
    public void loadAd(final AdSession adSession, AdViewParams adParam, final AdEngineListener listener) {
        // A missing config or "BaiduNative" slot leaves appId null.
        String appId = null;
        AdConfig config = AdConfigManager.getConfig();
        if (config != null) {
            AdConfig.AdSlotConfig slotConfig = config.getSlotConfig("BaiduNative");
            if (slotConfig != null) {
                appId = slotConfig.getAppId();
            }
        }
        // When no app id is found, the method reports an error and returns.
        if (appId == null) {
            LocalLog.d("BaiduNativeAdEngine loadAd appId is null");
            listener.onAdError(new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, "appId is null"));
            return;
        }
        // The native loader relies on the same initialization call as the banner engine, and it
        // runs before the loader is built.
        BaiduBannerView.init(context, appId);

        // The listener passed to the factory is the same one that receives load results, so clicks
        // on the built view arrive on it too.
        FeedAdLoader feedAdLoader = new FeedAdLoader(context, getSlotConfig().getAdUnitId(), new FeedAdLoader.FeedAdListener() {
            @Override
            public void onSuccess(List<FeedAdData> adItemList) {
                // Only the first item is used. An empty list is reported as no fill.
                if (adItemList.size() > 0) {
                    LocalLog.d("BaiduNativeAdEngine loadAd listener onAdLoaded:");
                    // The three images are requested with no target view, before the factory later
                    // loads the same URLs into its views.
                    loadImages(adItemList.get(0));
                    listener.onAdLoaded(new BaiduNativeAdViewFactory(context, adItemList.get(0), getSlotConfig(), listener));
                } else {
                    listener.onAdError(new AdError(adSession, getAdType(), AdErrorType.NO_FILL, "No ads to show"));
                }
            }

            @Override
            public void onFail(AdErrorCode errorCode) {
                AdError adError;
                // Only CONFIG_ERROR and INTERNAL_ERROR keep their own types. LOAD_AD_FAILED,
                // UNKNOWN and any other code all become UNSPECIFIED_ERROR.
                switch (errorCode) {
                    case LOAD_AD_FAILED:
                        adError = new AdError(adSession, getAdType(), AdErrorType.UNSPECIFIED_ERROR, errorCode.toString());
                        break;
                    case CONFIG_ERROR:
                        adError = new AdError(adSession, getAdType(), AdErrorType.CONFIG_ERROR, errorCode.toString());
                        break;
                    case INTERNAL_ERROR:
                        adError = new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, errorCode.toString());
                        break;
                    case UNKNOWN:
                        adError = new AdError(adSession, getAdType(), AdErrorType.UNSPECIFIED_ERROR, errorCode.toString());
                        break;
                    default:
                        adError = new AdError(adSession, getAdType(), AdErrorType.UNSPECIFIED_ERROR, errorCode.toString());
                }
                adError.setDetail(errorCode.toString());
                listener.onAdError(adError);
                LocalLog.d("BaiduNativeAdEngine loadAd listener onError:" + adError.toString());
            }
        });
        // Exactly one ad is requested, which matches only the first item being used on success.
        AdRequestParams requestParams = new AdRequestParams.AdRequestParamsBuilder().setAdCount(1).build();
        feedAdLoader.requestAd(requestParams);
    }

    /**
     * Loads the image, icon and logo URLs through ImageLoader with no view, one after another.
     */
    private void loadImages(FeedAdData adData) {
        ImageLoader.load(context, adData.getImageUrl());
        ImageLoader.load(context, adData.getIconUrl());
        ImageLoader.load(context, adData.getLogoUrl());
    }
}
