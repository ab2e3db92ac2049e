/*
 * Turns one loaded draw-feed ad into a visible view inside the layout that NativeAdViewHolder
 * builds. Icon, title and description are filled from the ad, and the SDK's own video view fills
 * the media container. The action view gets a download or check label. Each view the holder
 * provides is gathered for click tracking and registered with the SDK on the root view. createView
 * returns null when the holder yields no layout, and the bare unfilled layout when no ad was
 * given.
 */
package com.evdador.toutiao;

import android.content.Context;
import com.miritix.camera.R;
import android.paz.log.LocalLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.nad.AdViewParams;

/**
 * Wraps one loaded draw-feed ad and binds it into the shared native layout. Taps on any bound view
 * are forwarded to the engine listener's onAdClicked.
 */
public class ToutiaoDrawFeedView extends AdView {

    private Context context;
    private TTDrawFeedAd ad;
    private AdConfig.AdConfigListener adConfig;


    /**
     * May be null; both click callbacks check it before forwarding.
     */
    private AdEngine.AdEngineListener listener;

    public ToutiaoDrawFeedView(Context context, TTDrawFeedAd ad, AdConfig.AdConfigListener adConfig, AdEngine.AdEngineListener listener) {
        this.context = context;
        this.ad = ad;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup container, AdViewParams adViewParams) {

        // clicks collects every bound view, while creativeClicks holds only the action view.
        List<View> clicks = new ArrayList<>();
        List<View> creativeClicks = new ArrayList<>();

        // A new holder and layout are built on each createView call, so each call registers a
        // fresh set of views with the SDK.
        NativeAdViewHolder holder = new NativeAdViewHolder(context, adViewParams);
        View view = holder.createView(container);
        if (view == null) {
            return null;
        }

        if (ad == null) {
            return view;
        }

        ad.setCanInterruptVideoPlay(true);

        if (holder.getIconView() != null) {
            ImageLoader.load(context, ad.getIcon().getImageUrl(), holder.getIconView());
            clicks.add(holder.getIconView());
        }

        if (holder.getMediaContainer() != null) {
            // The SDK's own ad view is stretched to fill the media container in both directions;
            // no separate cover image is loaded here.
            holder.getMediaContainer().addView(ad.getAdView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            clicks.add(holder.getMediaContainer());
        }

        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(ad.getTitle());
            clicks.add(holder.getTitleView());
        }

        if (holder.getDescriptionView() != null) {
            holder.getDescriptionView().setText(ad.getDescription());
            clicks.add(holder.getDescriptionView());
        }

        // The action view is in both lists, so a tap on it may arrive through either callback.
        // Both callbacks forward to the same onAdClicked.
        if (holder.getActionView() != null) {
            creativeClicks.add(holder.getActionView());
            // interaction type 4 means the ad downloads an app
            holder.getActionView().setText(ad.getInteractionType() == 4 ? R.string.download : R.string.check);
            clicks.add(holder.getActionView());
        }

        // The root view is cast to ViewGroup, so the holder's layout must have a ViewGroup at its
        // root or this throws ClassCastException.
        ad.registerViewForInteraction((ViewGroup) view, clicks, creativeClicks, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (listener != null) {
                    listener.onAdClicked();
                    LocalLog.i("toutiao draw feed ad clicked");
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (listener != null) {
                    listener.onAdClicked();
                    LocalLog.i("toutiao draw feed ad clicked");
                }
            }

            // Impressions are not forwarded to the listener.
            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });

        return view;
    }
}
