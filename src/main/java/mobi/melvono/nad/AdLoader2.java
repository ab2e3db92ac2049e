/*
 * Picks an interstitial engine from the slot's dsp in the current ad config, loads one ad through
 * it, and relays the engine's load, error, click and close callbacks to the listener. A loaded ad
 * is wrapped in Ad and an error in AdError2. A missing config, a missing slot or an unmatched dsp
 * ends in one CONFIG_ERROR, and no engine is built.
 */
package mobi.melvono.nad;

import android.content.Context;

import com.evdador.toutiao.AdConfig;
import com.evdador.toutiao.AdConfigManager;
import com.evdador.toutiao.AdDisplayable;
import com.evdador.toutiao.AdLoaderEngine;
import com.evdador.toutiao.AdSession;
import com.evdador.toutiao.BaiduInterstitialAdEngine;
import com.evdador.toutiao.TencentInterstitialEngine;
import com.evdador.toutiao.ToutiaoInterstitialLoader;

/**
 * Loads an interstitial ad for one slot through the engine the ad config names for it.
 */
public class AdLoader2 {
    private final Context context;
    private final String slotId;
    /**
     * Optional and read each time a callback fires, so a listener set after load still hears later
     * callbacks; null drops them.
     */
    private AdLoadListener listener;

    public AdLoader2(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdConfig config = AdConfigManager.getConfig();
        AdConfig.AdSlotConfig slot = config == null ? null : config.getSlotConfig(slotId);
        // A null config or unknown slot leaves dsp null, which matches no branch below.
        String dsp = slot == null ? null : slot.getDsp();
        AdLoaderEngine engine = null;
        // The dsp is compared with an enum name: "BAIDU_INTERSTITIAL" picks the Baidu engine,
        // while a non-interstitial name such as "TOUTIAO_NATIVE" leaves engine null.
        if (AdNetwork.TOUTIAO_INTERSTITIAL.toString().equals(dsp)) {
            engine = new ToutiaoInterstitialLoader(context, slot);
        } else if (AdNetwork.TENCENT_INTERSTITIAL.toString().equals(dsp)) {
            engine = new TencentInterstitialEngine(context, slot);
        } else if (AdNetwork.BAIDU_INTERSTITIAL.toString().equals(dsp)) {
            engine = new BaiduInterstitialAdEngine(context, slot);
        }
        AdSession session = new AdSession(slotId, 1);
        if (engine == null) {
            if (listener != null) {
                listener.onError(new AdError2(session, null, AdErrorType.CONFIG_ERROR, "no engine for slot " + slotId));
            }
            return;
        }
        engine.loadAd(session, new AdLoaderEngine.AdLoadCallback() {
            @Override
            public void onAdLoaded(AdDisplayable ad) {
                if (listener != null) {
                    listener.onLoaded(new Ad(ad));
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (listener != null) {
                    // Converted so the listener's AdError2 parameter also accepts errors the
                    // engine reports as a plain AdError; an AdError2 passes through as is.
                    listener.onError(AdError2.of(error));
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
    }

    public interface AdLoadListener {
        void onError(AdError2 error);

        void onLoaded(Ad ad);

        void onClosed();

        void onClicked();
    }
}
