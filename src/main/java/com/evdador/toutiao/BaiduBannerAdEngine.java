/*
 * Builds a banner view from a Baidu SDK class and returns it wrapped in a prebuilt layout. loadAd
 * first checks the session's cache behavior, then reads the app id from the global config's
 * "BaiduBanner" slot and initializes the SDK. It creates the banner for this engine's ad unit id
 * and sizes it from the slot's dp width and height, falling back to the screen's short edge. The
 * listener gets onAdLoaded synchronously with the wrapped layout. The banner's later click and
 * error events are forwarded to the same listener.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

public class BaiduBannerAdEngine extends AdEngine {
    public BaiduBannerAdEngine(Context context, AdConfig.AdConfigListener config) {
        super(context, config);
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.BAIDU_BANNER;
    }

    @Override
    public void loadAd(final AdSession adSession, AdViewParams adParam, final AdEngineListener listener) {
        // This engine loads only when the session's cache behavior is 1. Otherwise it reports an
        // error to the listener and returns.
        if (adSession == null || adSession.getCacheBehavior() != 1) {
            LocalLog.d("BaiduBanner loadAd unsupported cache behavior");
            AdError adError = new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, "BaiduBanner loadAd unsupported cache behavior");
            adError.setDetail("BaiduBanner loadAd unsupported cache behavior");
            listener.onAdError(adError);
            return;
        }

        // The app id comes from the global config's slot named "BaiduBanner", while the ad unit id
        // below comes from this engine's own slot config. Each lookup step can leave appId null.
        String appId = null;
        AdConfig config = AdConfigManager.getConfig();
        if (config != null) {
            AdConfig.AdSlotConfig slotConfig = config.getSlotConfig("BaiduBanner");
            if (slotConfig != null) {
                appId = slotConfig.getAppId();
            }
        }
        if (appId == null) {
            LocalLog.d("BaiduBanner loadAd appId is null");
            AdError adError = new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, "BaiduBanner loadAd appId is null");
            adError.setDetail("BaiduBanner loadAd appId is null");
            listener.onAdError(adError);
            return;
        }
        // The SDK is initialized with the app id before the banner view is constructed, and it
        // uses the activity from ActivityProvider rather than the engine's context.
        BaiduBannerView.init(ActivityProvider.getActivity(), appId);

        final BaiduBannerView bannerView = new BaiduBannerView(ActivityProvider.getActivity(), getSlotConfig().getAdUnitId());

        // Only clicks and errors reach the engine listener. Ready and show events are only logged,
        // and switch and close events are ignored.
        bannerView.setListener(new BaiduBannerListener() {
            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                LocalLog.d("BaiduBanner loadAd listener onAdShow");
            }

            @Override
            public void onAdReady(BaiduBannerView baiduBannerView) {
                LocalLog.d("BaiduBanner loadAd listener onAdReady");
            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                listener.onAdClicked();
                LocalLog.d("BaiduBanner loadAd listener onAdClicked");
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
            }

            @Override
            public void onError(String errMsg) {
                AdError adError = new AdError(adSession, getAdType(), AdErrorType.INTERNAL_ERROR, errMsg);
                adError.setDetail(errMsg);
                listener.onAdError(adError);
                LocalLog.d("BaiduBanner loadAd listener onError:" + adError.toString());
            }
        });

        // Both values are in dp and are converted to pixels below unless unset.
        int adWidth = getSlotConfig().getWidth();
        int adHeight = getSlotConfig().getHeight();

        // Integer.MIN_VALUE means the size is not configured
        int width = (adWidth == Integer.MIN_VALUE) ? ViewGroup.LayoutParams.MATCH_PARENT : AppUtils.dpToPx(context, adWidth);
        int height = (adHeight == Integer.MIN_VALUE) ? ViewGroup.LayoutParams.MATCH_PARENT : AppUtils.dpToPx(context, adHeight);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) ActivityProvider.getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // The short edge is taken from the current activity's display and is used as the fallback
        // banner size.
        int shortEdge = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // The outer layout gets the size as computed so far, before the fallbacks below replace
        // MATCH_PARENT, so an unset dimension stays MATCH_PARENT for the wrapper.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // MATCH_PARENT is negative, and a configured size of 0 converts to 0, so both take the
        // fallback. For example, with both sizes unset on a 1080x1920 screen, the banner becomes
        // 1080 by 1080*2/3 = 720 pixels.
        if (width <= 0) {
            width = shortEdge;
        }
        if (height <= 0) {
            height = shortEdge * 2 / 3;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerView.setLayoutParams(layoutParams);
        layout.addView(bannerView);
        // onAdLoaded fires as soon as the view is built, without waiting for the banner's ready
        // event, so onError can still reach the listener after this call.
        listener.onAdLoaded(new PrebuiltViewAdEngine(context, layout));
    }
}
