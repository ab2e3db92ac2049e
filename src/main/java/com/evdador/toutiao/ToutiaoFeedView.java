/*
 * Turns one loaded image feed ad into a visible view inside the layout that NativeAdViewHolder
 * builds. Icon, title and description are filled from the ad. A new center-cropped ImageView in
 * the media container shows the first cover image, and the action view gets a download or check
 * label. Bound views are registered with the SDK on the root view for click tracking. createView
 * returns null when the holder yields no layout, and the bare unfilled layout when no ad was
 * given.
 */
package com.evdador.toutiao;

import android.content.Context;
import com.miritix.camera.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.nad.AdViewParams;

public class ToutiaoFeedView extends AdView {
    private Context context;
    private TTFeedAd ad;
    private AdConfig.AdConfigListener adConfig;

    /**
     * May be null; onAdClicked checks it before forwarding.
     */
    private AdEngine.AdEngineListener listener;

    public ToutiaoFeedView(Context context, TTFeedAd ad, AdConfig.AdConfigListener adConfig, AdEngine.AdEngineListener listener) {
        this.context = context;
        this.ad = ad;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup container, AdViewParams adViewParams) {
        List<View> clicks = new ArrayList<>();
        List<View> creativeClicks = new ArrayList<>();

        NativeAdViewHolder holder = new NativeAdViewHolder(context, adViewParams);
        View view = holder.createView(container);
        if (view == null) {
            return null;
        }

        if (ad == null) {
            return view;
        }

        if (holder.getIconView() != null) {
            ImageLoader.load(context, ad.getIcon().getImageUrl(), holder.getIconView());
            clicks.add(holder.getIconView());
        }

        if (holder.getMediaContainer() != null) {
            // A new ImageView is made on each createView call. Center crop scales the cover to
            // fill the container and trims the overflowing edges rather than distorting the image.
            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.getMediaContainer().addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With no images the container keeps an empty ImageView, yet it is still added as a
            // click target below.
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                ImageLoader.load(context, ad.getImageList().get(0).getImageUrl(), imageView);
            }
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

        if (holder.getActionView() != null) {
            // The action view goes only into creativeClicks, never into clicks, and its label is
            // picked from string resources by the ad's interaction type.
            creativeClicks.add(holder.getActionView());
            // interaction type 4 means the ad downloads an app
            holder.getActionView().setText(ad.getInteractionType() == 4 ? R.string.download : R.string.check);
        }

        // Only clicks on the views in clicks reach listener.onAdClicked.
        ad.registerViewForInteraction((ViewGroup) view, clicks, creativeClicks, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {

            }

            // Impressions are not reported to the listener.
            @Override
            public void onAdShow(TTNativeAd ad) {

            }
        });

        return view;
    }
}
