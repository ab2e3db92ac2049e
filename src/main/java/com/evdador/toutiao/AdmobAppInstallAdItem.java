/*
 * Turns an AdMob app install ad into an AdView. createView binds it through AdmobAdMapper into the
 * caller's layout, using the ad's own icon as the icon image. Each call inflates a new view.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import mobi.melvono.nad.AdViewParams;

public class AdmobAppInstallAdItem extends AdView {
    private final NativeAppInstallAd ad;
    private final AdmobAdMapper mapper;

    public AdmobAppInstallAdItem(Context context, NativeAppInstallAd ad) {
        this.ad = ad;
        this.mapper = new AdmobAdMapper(context, ad);
    }

    @Override
    public View createView(ViewGroup container, AdViewParams params) {
        return mapper.bindView(container, params, ad.getIcon());
    }
}
