package mobi.melvono;

import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.support.annotation.Nullable;

import com.miritix.camera.R;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdRequestOptions;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

/**
 * Loads a native ad with the interstitial layout and reports the result through
 * InterstitialNativeAdListener.
 */
@LocalLogTag("InterstitialNativeAdLoader")
public class InterstitialNativeAdLoader {

    /**
     * 原生对全屏监听的接口
     */
    public interface InterstitialNativeAdListener {
        /**
         * The launcher carries the slot id and listener, not the NativeAd object itself.
         */
        void onAdLoaded(InterstitialNativeAdLauncher launcher); // 加载完成（可启动加载好的全屏广告）

        void onAdError(AdError ee); // 加载失败

        void onAdClosed();

        void onAdClicked(); // 全屏广告点击
    }

    public InterstitialNativeAdLoader(Context context, String slotId) {
        // Keeping the application context stops the loader from holding on to an Activity.
        this.context = context.getApplicationContext();
        this.slotId = slotId;
        LocalLog.d("InterstitialNativeAdLoader init");
    }

    private Context context;
    private String slotId;
    private InterstitialNativeAdListener listener;

    /**
     * The listener is read when each callback fires, so one set after loadAd still gets the
     * result. With no listener set, results are dropped.
     */
    public void setListener(InterstitialNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAdWithOptions(null);
    }

    public void loadAdWithOptions(@Nullable AdRequestOptions adRequestOptions) {
        LocalLog.d("loadAd start");
        // A new NativeAdLoader is built on each call, so overlapping loads all report to the same
        // listener.
        NativeAdLoader loader = new NativeAdLoader(context, slotId, R.layout.monsdk_interstitial_native_layout_ad);
        loader.setAdLoadListener(new NativeAdLoader.AdLoadListener() {
            @Override
            public void onError(AdError ee) {
                if (listener != null) listener.onAdError(ee);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (listener != null)
                    listener.onAdLoaded(new InterstitialNativeAdLauncher(context, slotId, listener));
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onAdClicked();
            }
        });

        loader.loadAd(2);
    }
}
