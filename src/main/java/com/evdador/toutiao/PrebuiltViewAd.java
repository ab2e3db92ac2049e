/*
 * Wraps a view that is already built and returns that same instance from createView on every call,
 * ignoring the media container and the view params.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import mobi.melvono.nad.AdViewParams;

public class PrebuiltViewAd extends AdView {
    private View view;

    public PrebuiltViewAd(Context context, RelativeLayout view) {
        super();
        this.view = view;
    }


    @Override
    public View createView(ViewGroup mediaView, AdViewParams viewParams) {
        return view;
    }
}
