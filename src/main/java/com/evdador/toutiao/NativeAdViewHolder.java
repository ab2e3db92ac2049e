/*
 * createView has to run first: it inflates the layout from params using the container's layout
 * params without attaching it, then looks up each named view. The getters only return what that
 * lookup stored. An id of 0 in params skips the lookup, and an id the layout lacks gives null, so
 * callers check each getter. A holder keeps the references from its latest createView.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.melvono.nad.AdViewParams;

/**
 * Inflates a native ad layout and finds the views AdViewParams names. A view the params or the
 * layout lacks stays null.
 */
public class NativeAdViewHolder {
    private final Context context;
    private final AdViewParams params;
    private ViewGroup mediaContainer;
    private TextView titleView;
    private TextView descriptionView;
    private TextView actionView;
    private ImageView iconView;
    private ImageView logoView;

    public NativeAdViewHolder(Context context, AdViewParams params) {
        this.context = context;
        this.params = params;
    }

    public View createView(ViewGroup container) {
        // Null params or a layout id of 0 gives no view and leaves every getter null.
        if (params == null || params.getLayoutId() == 0) {
            return null;
        }
        // With attachToRoot false, the container only supplies layout params, and the caller adds
        // the view.
        View view = LayoutInflater.from(context).inflate(params.getLayoutId(), container, false);
        mediaContainer = find(view, params.getMediaViewId());
        titleView = find(view, params.getTitleViewId());
        descriptionView = find(view, params.getSubtitleViewId());
        actionView = find(view, params.getCallToActionViewId());
        iconView = find(view, params.getIconViewId());
        // The ad choices id fills logoView.
        logoView = find(view, params.getAdChoicesViewId());
        return view;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // The cast is unchecked, so a view of another type under the id fails with a
        // ClassCastException at the caller's assignment, not here.
        return id == 0 ? null : (T) view.findViewById(id);
    }

    public ViewGroup getMediaContainer() {
        return mediaContainer;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getActionView() {
        return actionView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getLogoView() {
        return logoView;
    }
}
