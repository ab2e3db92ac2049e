/*
 * View ad that wraps one NativeExpressADView from TencentNativeEngine. createView asks the view to
 * render and returns that same instance on every call, ignoring the media container and params,
 * and getAdType returns a fixed constant that TencentInterstitialAd returns as well.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;

import mobi.melvono.nad.AdViewParams;

public class TencentNativeExpressAd extends AdView {
    private Context context;

    private NativeExpressADView expressView;

    public TencentNativeExpressAd(Context context, NativeExpressADView expressView) {
        super();
        this.context = context;
        this.expressView = expressView;
    }

    @Nullable
    @Override
    public View createView(ViewGroup mediaView, AdViewParams viewParams) {
        expressView.render();
        return expressView;
    }

    @Override
    public int getAdType() {
        return 536871040;
    }
}
