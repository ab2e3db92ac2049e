/*
 * Wraps a layout that is already built and returns that same instance from every createView call,
 * ignoring the container and the params.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import mobi.melvono.nad.AdViewParams;

public class PrebuiltViewAdEngine extends AdView {
    private Context context;
    private RelativeLayout layout;

    public PrebuiltViewAdEngine(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;
    }
    @Override
    public View createView(ViewGroup container, AdViewParams adParam) {
        return layout;
    }
}
