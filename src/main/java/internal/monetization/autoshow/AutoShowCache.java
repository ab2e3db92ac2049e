package internal.monetization.autoshow;

import mobi.melvono.nad.Ad;

/**
 * The interstitial held for the auto-show page.
 */
public class AutoShowCache {
    private static Ad ad;

    public static Ad getAd() {
        return ad;
    }

    public static void setAd(Ad cached) {
        ad = cached;
    }
}
