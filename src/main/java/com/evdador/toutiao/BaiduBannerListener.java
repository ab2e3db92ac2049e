/*
 * Events of a BaiduBannerView's life, from readiness or an error to show, click, close and switch.
 */
package com.evdador.toutiao;

import org.json.JSONObject;

public interface BaiduBannerListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(BaiduBannerView view);

    void onAdClick(JSONObject info);

    void onAdClose(JSONObject info);

    void onError(String message);
}
