package mobi.melvono;

import android.content.Context;

/**
 * Handle given to onAdLoaded. show() opens InterstitialNativeAdActivity with the slot and listener
 * captured when the ad loaded.
 */
public class InterstitialNativeAdLauncher {
    private Context context;
    private String slotId;
    private InterstitialNativeAdLoader.InterstitialNativeAdListener listener;

    public InterstitialNativeAdLauncher(
            Context context, String slotId, InterstitialNativeAdLoader.InterstitialNativeAdListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    /**
     * Each call invokes start again with the same arguments.
     */
    public void show() {
        InterstitialNativeAdActivity.start(context, slotId, listener);
    }
}
