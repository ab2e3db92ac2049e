/*
 * Each loadAd run is posted to the main looper and resets the delivered and failed flags. Without
 * a cached ad, the run shares one engine listener across all count requests, so those flags decide
 * where every result goes. The first ad reaches the listener, later ads go back into the cache,
 * and a failure is dropped once an ad or an earlier error has been reported.
 */
package mobi.melvono.nad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdador.toutiao.AdConfig;
import com.evdador.toutiao.AdConfigManager;
import com.evdador.toutiao.AdEngine;
import com.evdador.toutiao.AdSession;
import com.evdador.toutiao.AdView;
import com.evdador.toutiao.AdmobNativeAdvancedAdEngine;
import com.evdador.toutiao.BaiduBannerAdEngine;
import com.evdador.toutiao.BaiduNativeAdEngine;
import com.evdador.toutiao.BottomNativeAdEngine;
import com.evdador.toutiao.TencentNativeEngine;
import com.evdador.toutiao.ToutiaoBannerEngine;
import com.evdador.toutiao.ToutiaoDrawFeedLoader;
import com.evdador.toutiao.ToutiaoFeedLoader;
import com.miritix.camera.R;

/**
 * Loads native ads for one slot through the engine the ad config names for it. A cached ad of
 * the slot is handed out first; otherwise the engine is asked for count ads on the next main
 * loop turn, the first goes to the listener and the rest to NativeAdManager.
 */
public class NativeAdLoader {
    private final Context context;
    private final String slotId;
    private final AdViewParams params;
    /**
     * Ties loadAd's work to the main looper, whatever thread calls loadAd.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdLoadListener listener;
    /**
     * Set by the first ad of a run; after that, ads are cached and errors dropped.
     */
    private boolean delivered;
    /**
     * Set by the first reported error, so later failures in the same run stay silent.
     */
    private boolean failed;

    public NativeAdLoader(Context context, String slotId, AdViewParams params) {
        this.context = context;
        this.slotId = slotId;
        this.params = params;
    }

    /**
     * The layout's views are looked up by the nad_native_ad_* ids.
     */
    public NativeAdLoader(Context context, String slotId, int layoutId) {
        // No clickable view id is set, so it stays 0.
        this(context, slotId, new AdViewParams.NativeAdViewBuilder(context, layoutId)
                .setMediaViewId(R.id.nad_native_ad_media)
                .setAdChoicesViewId(R.id.nad_native_ad_choices_image)
                .setIconViewId(R.id.nad_native_ad_icon_image)
                .setTitleViewId(R.id.nad_native_ad_title_text)
                .setSubtitleViewId(R.id.nad_native_ad_subtitle_text)
                .setCallToActionViewId(R.id.nad_native_ad_call_to_action_text)
                .build());
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reset per run; a second loadAd before the first run's callbacks end resets them
                // too, since both runs share these fields.
                delivered = false;
                failed = false;
                // A cached ad is used whatever count is, and no engine request is made.
                NativeAd cached = NativeAdManager.getInstance().getCachedAd(slotId, -1);
                if (cached != null) {
                    NativeAdManager.getInstance().removeCachedAd(slotId, cached);
                    // Swapped so the ad draws with this loader's layout.
                    cached.setParams(params);
                    onLoaded(cached);
                    return;
                }
                AdConfig config = AdConfigManager.getConfig();
                final AdConfig.AdSlotConfig slot = config == null ? null : config.getSlotConfig(slotId);
                AdEngine engine = slot == null ? null : createEngine(slot);
                AdSession session = new AdSession(slotId, 1);
                // A missing config or slot, or a dsp with no branch in createEngine, ends here
                // with CONFIG_ERROR.
                if (engine == null) {
                    onError(new AdError2(session, null, AdErrorType.CONFIG_ERROR, "no engine for slot " + slotId));
                    return;
                }
                AdEngine.AdEngineListener engineListener = new AdEngine.AdEngineListener() {
                    @Override
                    public void onAdLoaded(AdView adView) {
                        onLoaded(new NativeAd(slot, adView, params));
                    }

                    @Override
                    public void onAdError(AdError error) {
                        onError(error);
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                };
                // Example: count 3 sends three requests. If all three load, the first ad goes to
                // the listener and two are cached; if one fails after the first ad arrived,
                // nothing is reported. With no cached ad, a count of 0 or less sends none and the
                // listener hears nothing.
                for (int i = 0; i < count; i++) {
                    engine.loadAd(session, params, engineListener);
                }
            }
        });
    }

    /**
     * Maps the dsp name to a native engine; interstitial names such as "TENCENT_INTERSTITIAL"
     * return null. BOTTOM_NATIVE is the only engine built without the slot config.
     */
    private AdEngine createEngine(AdConfig.AdSlotConfig slot) {
        String dsp = slot.getDsp();
        if (AdNetwork.TOUTIAO_NATIVE.toString().equals(dsp)) {
            return new ToutiaoFeedLoader(context, slot);
        } else if (AdNetwork.TOUTIAO_DRAW.toString().equals(dsp)) {
            return new ToutiaoDrawFeedLoader(context, slot);
        } else if (AdNetwork.TOUTIAO_BANNER.toString().equals(dsp)) {
            return new ToutiaoBannerEngine(context, slot);
        } else if (AdNetwork.TENCENT_NATIVE.toString().equals(dsp)) {
            return new TencentNativeEngine(context, slot);
        } else if (AdNetwork.BAIDU_NATIVE.toString().equals(dsp)) {
            return new BaiduNativeAdEngine(context, slot);
        } else if (AdNetwork.BAIDU_BANNER.toString().equals(dsp)) {
            return new BaiduBannerAdEngine(context, slot);
        } else if (AdNetwork.ADMOB_NATIVE_ADVANCED.toString().equals(dsp)) {
            return new AdmobNativeAdvancedAdEngine(context, slot);
        } else if (AdNetwork.BOTTOM_NATIVE.toString().equals(dsp)) {
            return new BottomNativeAdEngine(context);
        }
        return null;
    }

    private void onLoaded(NativeAd ad) {
        // A later ad of the same run is kept for the next loadAd instead of being handed out.
        if (delivered) {
            NativeAdManager.getInstance().putCachedAd(slotId, ad);
            return;
        }
        delivered = true;
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    /**
     * Reported once, and only while no ad has been handed out.
     */
    private void onError(AdError error) {
        if (delivered || failed) {
            return;
        }
        failed = true;
        if (listener != null) {
            // Wrapped so listeners get the AdError2 form even when the engine reported a plain
            // AdError.
            listener.onError(AdError2.of(error));
        }
    }

    /**
     * A listener overrides the onError form it takes; both receive every error.
     */
    public interface AdLoadListener {
        void onAdLoaded(NativeAd nativeAd);

        default void onAdClicked() {
        }

        default void onError(AdError error) {
        }

        /**
         * The loader calls only this form; its default passes the error on to the AdError form.
         */
        default void onError(AdError2 error) {
            onError((AdError) error);
        }
    }
}
