/*
 * Wraps a loaded interstitial ad so it is shown later, on whichever activity ActivityProvider
 * returns when show is called.
 */
package com.evdador.toutiao;

import com.bytedance.sdk.openadsdk.TTInteractionAd;

public class ToutiaoInteractionShow extends AdDisplayable {

    private TTInteractionAd interactionAd;

    public ToutiaoInteractionShow(TTInteractionAd interactionAd) {
        this.interactionAd = interactionAd;
    }

    @Override
    public void show() {
        interactionAd.showInteractionAd(ActivityProvider.getActivity());
    }
}
