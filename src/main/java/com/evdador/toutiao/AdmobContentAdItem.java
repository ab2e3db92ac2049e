/*
 * Turns an AdMob content ad into an AdView. createView binds it through AdmobAdMapper, and because
 * content ads carry a logo rather than an icon, the logo fills the icon view.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeContentAd;

import mobi.melvono.nad.AdViewParams;

public class AdmobContentAdItem extends AdView {
    private final NativeContentAd ad;
    private final AdmobAdMapper mapper;

    public AdmobContentAdItem(Context context, NativeContentAd ad) {
        this.ad = ad;
        this.mapper = new AdmobAdMapper(context, ad);
    }

    @Override
    public View createView(ViewGroup container, AdViewParams params) {
        return mapper.bindView(container, params, ad.getLogo());
    }
}
