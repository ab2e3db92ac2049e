// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): an interstitial test ad, shown
// in a dialog; a tap on it is a click, closing the dialog dismisses it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;

public class TTInteractionAd {
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTInteractionAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        Dialog dialog = TestAd.show(activity, slot);
        if (listener != null) {
            dialog.findViewById(android.R.id.content).setOnClickListener(v -> listener.onAdClicked());
            dialog.setOnDismissListener(d -> listener.onAdDismiss());
            listener.onAdShow();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
