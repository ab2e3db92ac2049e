package mobi.melvono.nad;

import com.evdador.toutiao.AdDisplayable;

/**
 * A loaded interstitial ad, shown on the current activity.
 */
public class Ad {
    private final AdDisplayable displayable;

    Ad(AdDisplayable displayable) {
        this.displayable = displayable;
    }

    public void show() {
        displayable.show();
    }

    public int getPlatformType() {
        return displayable.getAdType();
    }
}
