/*
 * Loads one interstitial ad for a session and reports the outcome through an AdLoadCallback. The
 * app id comes from the TencentInterstitial slot of the global AdConfig, and the ad unit id from
 * this engine's own slot config; a missing app id fails at once with INTERNAL_ERROR. Otherwise an
 * InterstitialAD is built on the current activity and given a listener that turns receive, no-ad,
 * close and click events into callback calls, and then it is asked to load.
 */
package com.evdador.toutiao;

import android.app.Activity;
import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;

@LocalLogTag("TencentInterstitialAdEngine")
public class TencentInterstitialEngine extends AdLoaderEngine {

    public TencentInterstitialEngine(Context context, AdConfig.AdConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TENCENT_INTERSTITIAL;
    }

    @Override
    public void loadAd(final AdSession session, final AdLoaderEngine.AdLoadCallback callback) {
        // The activity is read from ActivityProvider when loading starts, so the ad is tied to
        // whichever activity is current at that moment.
        final Activity activity = ActivityProvider.getActivity();
        AdConfig config = AdConfigManager.getConfig();
        String appId = null;
        if (config != null) {
            AdConfig.AdSlotConfig slotConfig = config.getSlotConfig("TencentInterstitial");
            if (slotConfig != null) {
                appId = slotConfig.getAppId();
            }
        }
        // If the config, slot or app id is missing, this reports an error through the callback and
        // returns.
        if (appId == null) {
            LocalLog.d("TencentNativeAdEngine loadAd appId is null");
            callback.onAdError(new AdError2(session, getAdType(), AdErrorType.INTERNAL_ERROR, "appId is null"));
            return;
        }
        LocalLog.d("loadAd start");
        // The ad unit id comes from getSlotConfig, while the app id came from the named slot
        // looked up above.
        final InterstitialAD interstitialAd = new InterstitialAD(activity, appId, getSlotConfig().getAdUnitId());
        // The anonymous listener captures session and callback, so each load reports only to its
        // own caller.
        interstitialAd.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                LocalLog.d("TencentInterstitialAdEngine loadAd listener onADReceive");
                // The same InterstitialAD instance is wrapped, so showing the wrapper shows the ad
                // loaded here.
                callback.onAdLoaded(new TencentInterstitialAd(context, interstitialAd));
            }

            @Override
            public void onNoAD(AdError adError) {
                AdError2 error;
                // Known SDK codes map to error types: 2002 to internal, 3001 to network, 5001 to
                // server and 5004 to no fill. Any other code becomes UNSPECIFIED_ERROR with the
                // code and message in its text; for example, code 4001 with message m gives "error
                // code: 4001, error msg: m".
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
                // The raw SDK message is stored as the detail for every code, including the mapped
                // ones.
                error.setDetail(adError.getErrorMsg());
                LocalLog.d("TencentInterstitialAdEngine loadAd listener onError:" + error.toString());
                callback.onAdError(error);

                LocalLog.d(String.format("TencentInterstitialAdEngine Fail, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            // Exposure and leaving the app are only logged and do not reach the callback.
            @Override
            public void onADExposure() {
                LocalLog.d("TencentInterstitialAdEngine loadAd listener onADExposure");
            }

            @Override
            public void onADClosed() {
                callback.onAdClosed();
                LocalLog.d("TencentInterstitialAdEngine loadAd listener onADClosed");
            }

            @Override
            public void onADClicked() {
                LocalLog.d("TencentInterstitialAdEngine loadAd listener onADClicked");
                callback.onAdClicked();
            }

            @Override
            public void onADLeftApplication() {
                LocalLog.d("TencentInterstitialAdEngine loadAd listener onADLeftApplication");
            }

        });

        // Loading starts only after the listener is set; the result arrives later through one of
        // the listener methods above.
        interstitialAd.loadAD();
    }
}
