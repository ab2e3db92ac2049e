/*
 * Draws the house ad into the caller's native ad layout. The title and description from its config
 * go into whichever of those views the layout has, and a tap anywhere on the view opens the ad's
 * url through BottomNativeAd.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import mobi.melvono.nad.AdViewParams;

public class BottomNativeAdView extends AdView {
    private final Context context;
    private final BottomNativeAd ad;

    public BottomNativeAdView(Context context, BottomNativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    @Override
    public View createView(ViewGroup container, AdViewParams params) {
        NativeAdViewHolder holder = new NativeAdViewHolder(context, params);
        View view = holder.createView(container);
        // No layout id in params gives no view, and so no click handling either.
        if (view == null) {
            return null;
        }
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(ad.config.title);
        }
        if (holder.getDescriptionView() != null) {
            holder.getDescriptionView().setText(ad.config.description);
        }
        // Replaces any click listener the layout set on its root view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClick(context);
            }
        });
        return view;
    }
}
