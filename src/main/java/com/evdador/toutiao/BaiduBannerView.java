/*
 * Builds a gray banner whose text names the app id given to init and its own ad unit id, then
 * reports to one listener. setListener posts readiness or an error to the main thread, attaching
 * to a window reports a show, and a tap reports a click. init sets a static app id that every
 * banner built afterwards reads, so a banner built before init shows null in its text.
 */
package com.evdador.toutiao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Plain stand-in for the Baidu banner view (the SDK is not served): a test banner with the ad
 * unit id as text, ready once its listener is set; an empty ad unit id is an error.
 */
public class BaiduBannerView extends RelativeLayout {
    private static String appId;
    private final String adUnitId;
    private BaiduBannerListener listener;

    public static void init(Context context, String id) {
        appId = id;
    }

    public BaiduBannerView(Activity activity, String adUnitId) {
        super(activity);
        this.adUnitId = adUnitId;
        TextView text = new TextView(activity);
        text.setText("Baidu test banner " + appId + "/" + adUnitId);
        text.setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        addView(text);
        // A tap does nothing while no listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(new JSONObject());
                }
            }
        });
    }

    public void setListener(BaiduBannerListener listener) {
        this.listener = listener;
        // Posted, so onAdReady or onError always arrives after setListener has returned, on a
        // later pass of the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    BaiduBannerView.this.listener.onError("empty ad unit id");
                } else {
                    BaiduBannerView.this.listener.onAdReady(BaiduBannerView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner attached to a window before setListener reports no show.
        if (listener != null) {
            listener.onAdShow(new JSONObject());
        }
    }
}
