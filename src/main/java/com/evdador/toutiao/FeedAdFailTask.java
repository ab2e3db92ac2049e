/*
 * Runnable that reports LOAD_AD_FAILED to the owning loader's listener, which it reads when it
 * runs rather than when it is built.
 */
package com.evdador.toutiao;

class FeedAdFailTask implements Runnable {
    final FeedAdLoader.AdEventHandler eventListener;

    FeedAdFailTask(FeedAdLoader.AdEventHandler eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void run() {
        eventListener.adLoader.listener.onFail(AdErrorCode.LOAD_AD_FAILED);
    }
}
