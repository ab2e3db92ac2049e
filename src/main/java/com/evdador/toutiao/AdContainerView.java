/*
 * A RelativeLayout that holds an ad's placement and an event listener. The placement can be set
 * only from this package or subclasses, and the listener interface declares no methods.
 */
package com.evdador.toutiao;

import android.widget.RelativeLayout;

public class AdContainerView extends RelativeLayout {
    private AdPlacement adPlacement;
    private EventListener eventListener;

    public AdPlacement getAdPlacement() {
        return adPlacement;
    }

    protected void setAdPlacement(AdPlacement adPlacement) {
        this.adPlacement = adPlacement;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }


    protected AdContainerView() {
        super(null);
    }

    public interface EventListener {
    }
}
