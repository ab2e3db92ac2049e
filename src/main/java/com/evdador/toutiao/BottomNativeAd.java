package com.evdador.toutiao;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's own house ad, made from the config; a click opens its url.
 */
public class BottomNativeAd {
    final BottomNativeConfig config;
    private final BottomNativeAdLoader.BottomNativeListener listener;

    private BottomNativeAd(BottomNativeConfig config, BottomNativeAdLoader.BottomNativeListener listener) {
        this.config = config;
        this.listener = listener;
    }

    /**
     * Returns null, after telling the listener, when there is no config.
     */
    public static BottomNativeAd load(Context context, BottomNativeConfig config, BottomNativeAdLoader.BottomNativeListener listener) {
        if (config == null) {
            listener.onAdFailed(3);
            return null;
        }
        BottomNativeAd ad = new BottomNativeAd(config, listener);
        listener.onAdLoaded(ad);
        return ad;
    }

    void onClick(Context context) {
        if (config.url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app can open this link
            }
        }
        listener.onAdClicked();
    }
}
