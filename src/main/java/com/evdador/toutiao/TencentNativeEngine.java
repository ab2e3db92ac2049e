/*
 * Loads one native express ad for a session and reports through an AdEngineListener. The app id
 * comes from the TencentNative slot of AdConfig, and the size and ad unit id from this engine's
 * own slot config; a missing app id fails with INTERNAL_ERROR. A NativeExpressAD is built with the
 * computed ADSize and a listener, then asked for one ad. The first view returned is wrapped in
 * TencentNativeExpressAd, and SDK errors are mapped to AdErrorType values.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.util.Log;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

@LocalLogTag("TencentNativeAdEngine")
public class TencentNativeEngine extends AdEngine {
    /**
     * Kept here so the size conversion and the anonymous listener use the context given to the
     * constructor.
     */
    protected Context context;
    public TencentNativeEngine(Context context, AdConfig.AdConfigListener listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TENCENT_NATIVE;
    }

    @Override
    public void loadAd(final AdSession session, final AdViewParams params, final AdEngine.AdEngineListener callback) {
        LocalLog.d("loadAd start");
        AdConfig config = AdConfigManager.getConfig();
        String appId = null;
        if (config != null) {
            AdConfig.AdSlotConfig slotConfig = config.getSlotConfig("TencentNative");
            if (slotConfig != null) {
                appId = slotConfig.getAppId();
            }
        }
        // If the config, slot or app id is missing, this reports an error and returns.
        if (appId == null) {
            LocalLog.d("TencentNativeAdEngine loadAd appId is null");
            callback.onAdError(new AdError2(session, getAdType(), AdErrorType.INTERNAL_ERROR, "appId is null"));
            return;
        }
        // Integer.MIN_VALUE marks an unset dimension: width then becomes -1 and height -2, both
        // passed to ADSize unchanged. Set values are read as dp and turned into pixels with
        // AppUtils.dpToPx. For example, an unset width with a height of 100 gives ADSize(-1,
        // dpToPx(100)).
        int width = getSlotConfig().getWidth();
        int height = getSlotConfig().getHeight();
        if (width == Integer.MIN_VALUE) {
            width = -1;
        } else {
            width = AppUtils.dpToPx(context, width);
        }
        if (height == Integer.MIN_VALUE) {
            height = -2;
        } else {
            height = AppUtils.dpToPx(context, height);
        }
        // Each call builds a new NativeExpressAD, and its listener captures this call's session
        // and callback.
        NativeExpressAD mADManager = new NativeExpressAD(this.context, new ADSize(width, height), appId, getSlotConfig().getAdUnitId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                NativeExpressADView ad;
                // Only the first view is used. An empty list is reported as no fill.
                if (list.size() > 0) {
                    ad = list.get(0);
                    LocalLog.d("TencentNativeAdEngine loadAd listener onADLoaded");
                    callback.onAdLoaded(new TencentNativeExpressAd(context, ad));
                } else {
                    callback.onAdError(new AdError2(session, getAdType(), AdErrorType.NO_FILL, "No ads to show"));
                }
            }

            // Render, exposure, close, overlay and leave-app events are only logged; clicks are
            // the only view event passed to the callback.
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onClicked");
                callback.onAdClicked();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                LocalLog.d("TencentNativeAdData AD onADCloseOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                AdError2 error;
                // Codes map as follows: 2002 to internal, 3001 to network, 5001 to server and 5004
                // to no fill. Any other code becomes UNSPECIFIED_ERROR with the code and message
                // formatted into its text.
                switch (adError.getErrorCode()) {
                    case 2002:
                        error = new AdError2(session, getAdType(), AdErrorType.INTERNAL_ERROR, adError.getErrorMsg());
                        break;
                    case 3001:
                        error = new AdError2(session, getAdType(), AdErrorType.NETWORK_ERROR, adError.getErrorMsg());
                        break;
                    case 5001:
                        error = new AdError2(session, getAdType(), AdErrorType.SERVER_ERROR, adError.getErrorMsg());
                        break;
                    case 5004:
                        error = new AdError2(session, getAdType(), AdErrorType.NO_FILL, adError.getErrorMsg());
                        break;
                    default:
                        error = new AdError2(session, getAdType(), AdErrorType.UNSPECIFIED_ERROR, String.format("error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                        break;
                }
                // The detail always holds the raw SDK message, even when the text already includes
                // it.
                error.setDetail(adError.getErrorMsg());

                LocalLog.d(String.format("TencentNativeAdEngine loadAd listener onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                LocalLog.d("TencentNativeAdEngine loadAd listener onADError adError:" + error.toString());
                callback.onAdError(error);
            }
        });

        // Asks for a single ad, which fits the listener using only the first view; results come
        // back later through the listener.
        mADManager.loadAD(1);

        // These lines log right after loadAD returns, before any result has arrived.
        Log.d("TencentNativeAdEngine", " appId= " + appId);
        Log.d("TencentNativeAdEngine", " getSlotConfig().getAdUnitId()= " + getSlotConfig().getAdUnitId());

    }
}
