/*
 * Loads one banner ad through TTAdNative and delivers it as a PrebuiltViewAd. loadAd builds an
 * AdSlot from the slot config's ad unit id and passes a listener that maps error codes to
 * AdErrorType values. A loaded banner gets an interaction listener and a slide interval, and its
 * view is centered inside a new RelativeLayout sized from the slot config and the screen.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;

import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.AdErrorType;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdViewParams;

public class ToutiaoBannerEngine extends AdEngine {
    /**
     * Created once per engine from the activity that is current at construction time, then reused
     * for every load.
     */
    private TTAdNative adNative;
    public ToutiaoBannerEngine(Context context, AdConfig.AdConfigListener listener) {
        super(context, listener);
        TTAdManager mTTAdManager = TTAdManagerFactory.getInstance(context);
        adNative = mTTAdManager.createAdNative(ActivityProvider.getActivity());
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TOUTIAO_BANNER;
    }

    @Override
    public void loadAd(final AdSession session, AdViewParams params, final AdEngine.AdEngineListener listener) {
        // The accepted image size is fixed at 640 by 100 whatever width and height the slot config
        // holds; those only size the containers built later.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSlotConfig().getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 100)
                .build();
        Log.i("wy", "loadAd: " + adSlot.toString());
        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                LocalLog.d("TTBanner, onError, code: " + code + " , msg: " + message);
                AdError2 error;
                // Codes map as follows: -8 to load too frequently, -2 to network, 20001 to no fill
                // and 40004 to config error. Every other code becomes INTERNAL_ERROR.
                switch (code) {
                    case -8:
                        error = new AdError2(session, getAdType(), AdErrorType.LOAD_TOO_FREQUENTLY, "network load too frequently");
                        break;
                    case -2:
                        error = new AdError2(session, getAdType(), AdErrorType.NETWORK_ERROR, "network error");
                        break;
                    case 20001:
                        error = new AdError2(session, getAdType(), AdErrorType.NO_FILL, "No ads to show");
                        break;
                    case 40004:
                        error = new AdError2(session, getAdType(), AdErrorType.CONFIG_ERROR, "slotid can not be null");
                        break;
                    default:
                        error = new AdError2(session, getAdType(), AdErrorType.INTERNAL_ERROR, "internal error");
                        break;
                }
                // The messages above are fixed strings, so the numeric code is kept as text in the
                // detail.
                error.setDetail(String.valueOf(code));
                listener.onAdError(error);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                LocalLog.d("TTBanner, onBannerAdLoad");
                // If the ad or its banner view is missing, this is reported to the listener as no
                // fill.
                if (ad == null) {
                    listener.onAdError(new AdError2(session, getAdType(), AdErrorType.NO_FILL, "No ads to show"));
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    listener.onAdError(new AdError2(session, getAdType(), AdErrorType.NO_FILL, "No ads to show"));
                    return;
                }
                ad.setSlideIntervalTime(60000);
                // Clicks are forwarded to the listener; impressions are only logged.
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LocalLog.d("TTBanner, onAdClicked");
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LocalLog.d("TTBanner, onAdShow");
                    }
                });
                // An unset dimension (Integer.MIN_VALUE) becomes -1, which is
                // ViewGroup.LayoutParams.MATCH_PARENT, for the outer container; set values are
                // read as dp and turned into pixels.
                int width = getSlotConfig().getWidth();
                int height = getSlotConfig().getHeight();
                if (width == Integer.MIN_VALUE) {
                    width = -1;
                } else {
                    width = AppUtils.dpToPx(context, width);
                }
                if (height == Integer.MIN_VALUE) {
                    height = -1;
                } else {
                    height = AppUtils.dpToPx(context, height);
                }
                // Screen metrics come from the current activity's default display, and the smaller
                // side sets the fallback size of the banner.
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager manager = (WindowManager) ActivityProvider.getActivity().getSystemService(Context.WINDOW_SERVICE);
                manager.getDefaultDisplay().getMetrics(metrics);
                int min = Math.min(metrics.widthPixels, metrics.heightPixels);
                // This is integer math: on a 1080 by 1920 screen, min is 1080 and maxHeight is
                // 2160 / 3 = 720.
                int maxHeight = min * 2 / 3;
                RelativeLayout adView = new RelativeLayout(context);
                // The outer layout keeps the size from the config, including MATCH_PARENT, before
                // the fallbacks below change width and height.
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
                adView.setLayoutParams(params1);
                // The banner view needs a concrete size, so a non-positive width falls back to the
                // screen's smaller side and a non-positive height to two thirds of it. With both
                // unset on a 1080 by 1920 screen, the banner is 1080 by 720 inside a container
                // that matches its parent.
                if (width <= 0) {
                    width = min;
                }
                if (height <= 0) {
                    height = maxHeight;
                }
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
                // Centering places a banner smaller than its container in the middle.
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                bannerView.setLayoutParams(params2);
                adView.addView(bannerView);
                // PrebuiltViewAd returns this container unchanged, so its layout is final at this
                // point.
                listener.onAdLoaded(new PrebuiltViewAd(context, adView));
            }
        });
    }
}
