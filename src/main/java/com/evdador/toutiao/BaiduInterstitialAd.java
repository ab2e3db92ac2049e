/*
 * load posts to the main looper and, unless the ad unit id is empty, marks the ad ready and tells
 * the listener. show wraps a gray text view in a dialog on the given activity, reporting taps as
 * clicks and the dialog's dismissal as onAdDismiss. Each callback calls the listener directly, so
 * setListener needs to run before load or show.
 */
package com.evdador.toutiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Plain stand-in for the Baidu interstitial ad (the SDK is not served): a load makes a test ad
 * ready (an empty ad unit id is an error), show puts it in a dialog.
 */
public class BaiduInterstitialAd {
    private final String adUnitId;
    private BaiduInterstitialListener listener;
    /**
     * Becomes true after a load with a non-empty ad unit id. show does not reset it.
     */
    private boolean ready;

    /**
     * The activity is not kept; show takes its own activity.
     */
    public BaiduInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(BaiduInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onError("empty ad unit id");
                } else {
                    ready = true;
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("Baidu test interstitial " + adUnitId);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(BaiduInterstitialAd.this);
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        // Dismissal covers a back press and an outside tap as well, since a Dialog is cancelable
        // by default and a cancel ends in a dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onAdDismiss();
            }
        });
        dialog.show();
    }
}
