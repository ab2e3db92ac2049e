/*
 * Wraps one AdMob native ad. toMap copies its headline, body and call to action as strings for
 * AdDataMapper. bindView inflates a layout through NativeAdViewHolder and fills whichever of its
 * views the layout has. The caller supplies the icon, because app install and content ads keep it
 * under different getters.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.nad.AdViewParams;

/**
 * The fields of an AdMob native ad (app install or content): for reports, and bound into a native
 * ad layout.
 */
public class AdmobAdMapper {
    /**
     * Package-visible so that AdDataMapper can reach system services and resources through it.
     */
    final Context context;
    private final NativeAd ad;

    public AdmobAdMapper(Context context, NativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // String.valueOf turns a missing headline into the text "null" rather than a null value.
        map.put("headline", String.valueOf(ad.getHeadline()));
        map.put("body", String.valueOf(ad.getBody()));
        map.put("callToAction", String.valueOf(ad.getCallToAction()));
        return map;
    }

    View bindView(ViewGroup container, AdViewParams params, NativeAd.Image icon) {
        NativeAdViewHolder holder = new NativeAdViewHolder(context, params);
        View view = holder.createView(container);
        // No layout id in params means no view at all, so nothing below is bound.
        if (view == null) {
            return null;
        }
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(ad.getHeadline());
        }
        if (holder.getDescriptionView() != null) {
            holder.getDescriptionView().setText(ad.getBody());
        }
        if (holder.getActionView() != null) {
            holder.getActionView().setText(ad.getCallToAction());
        }
        // The icon is optional; without one, the icon view stays as the layout defines it.
        if (holder.getIconView() != null && icon != null) {
            ImageLoader.load(context, icon.getUri().toString(), holder.getIconView());
        }
        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is shown, cropped to fill the media container. It is added on top
        // of anything the container already holds.
        if (holder.getMediaContainer() != null && images != null && !images.isEmpty()) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.getMediaContainer().addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.load(context, images.get(0).getUri().toString(), image);
        }
        return view;
    }
}
