/*
 * When run, delivers a loaded list of feed ads to the onSuccess callback of the loader that the
 * event handler belongs to.
 */
package com.evdador.toutiao;

import java.util.List;

class AdSuccessTask implements Runnable {
    final FeedAdLoader.AdEventHandler eventListener;
    private final List<FeedAdData> ads;

    AdSuccessTask(FeedAdLoader.AdEventHandler eventListener, List<FeedAdData> ads) {
        this.eventListener = eventListener;
        this.ads = ads;
    }

    @Override
    public void run() {
        eventListener.adLoader.listener.onSuccess(ads);
    }
}
