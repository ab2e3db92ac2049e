/*
 * Turns one loaded feed ad item into a view, using the layout that NativeAdViewHolder inflates for
 * the given view params. createView fills each slot the holder provides: media image, title,
 * description, icon, action label and logo. It registers the whole view with the ad item and
 * routes clicks on five of its child views through one shared listener. That listener tells the ad
 * item and then the engine listener.
 */
package com.evdador.toutiao;

import android.content.Context;
import com.miritix.camera.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.melvono.nad.AdViewParams;

public class BaiduNativeAdViewFactory extends AdView {
    private Context context;
    private AdConfig.AdConfigListener config;
    private AdEngine.AdEngineListener listener;
    private FeedAdData adItem;

    public BaiduNativeAdViewFactory(Context context, FeedAdData adItem, AdConfig.AdConfigListener config, AdEngine.AdEngineListener listener) {
        this.context = context;
        this.adItem = adItem;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup container, AdViewParams adParam) {
        // A new holder is made on each call, so every createView call returns a separate view
        // tree.
        NativeAdViewHolder viewHolder = new NativeAdViewHolder(context, adParam);
        View adView = viewHolder.createView(container);

        // Null is returned when the holder inflates nothing or there is no ad item, and in those
        // cases no view is registered with the ad.
        if (adView == null) {
            return null;
        }

        if (adItem == null) {
            return null;
        }

        // The media image fills the container and is centered. Its URL is loaded asynchronously
        // into a fresh ImageView on each call.
        if (viewHolder.getMediaContainer() != null) {
            ImageView image = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(layoutParams);
            ImageLoader.load(context, adItem.getImageUrl(), image);
            viewHolder.getMediaContainer().addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (viewHolder.getTitleView() != null) {
            viewHolder.getTitleView().setText(adItem.getTitle());
        }
        if (viewHolder.getDescriptionView() != null) {
            viewHolder.getDescriptionView().setText(adItem.getDescription());
        }
        if (viewHolder.getIconView() != null) {
            ImageLoader.load(context, adItem.getIconUrl(), viewHolder.getIconView());
        }
        if (viewHolder.getActionView() != null) {
            // The action label is the download string for app-download ads and the check string
            // for all others.
            viewHolder.getActionView().setText(adItem.isDownloadApp() ? context.getString(R.string.download) : context.getString(R.string.check));
        }

        if (viewHolder.getLogoView() != null) {
            ImageLoader.load(context, adItem.getLogoUrl(), viewHolder.getLogoView());
        }
        // The whole ad view is registered with the ad item before the click listeners are
        // attached.
        adItem.registerView(adView);
        // Clicks on the media, action, icon, title and description views all go through the same
        // listener.
        viewHolder.getMediaContainer().setOnClickListener(clickListener);
        viewHolder.getActionView().setOnClickListener(clickListener);
        viewHolder.getIconView().setOnClickListener(clickListener);
        viewHolder.getTitleView().setOnClickListener(clickListener);
        viewHolder.getDescriptionView().setOnClickListener(clickListener);
        return adView;
    }

    /**
     * Each click is reported to the ad item first, then to the engine listener if one was given.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            adItem.onAdClicked(view);
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };
}
