package mobi.melvono.nad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Native ads loaded beyond the one a loader hands out, kept per slot for the next load.
 */
public class NativeAdManager {
    private static final NativeAdManager instance = new NativeAdManager();
    private final Map<String, List<NativeAd>> cache = new HashMap<>();

    public static NativeAdManager getInstance() {
        return instance;
    }

    void putCachedAd(String slotId, NativeAd ad) {
        List<NativeAd> ads = cache.get(slotId);
        if (ads == null) {
            ads = new ArrayList<>();
            cache.put(slotId, ads);
        }
        ads.add(ad);
    }

    /**
     * The first unexpired ad of the slot whose flags match (-1 matches any). Expired ads are
     * dropped on the way.
     */
    public NativeAd getCachedAd(String slotId, int flags) {
        List<NativeAd> ads = cache.get(slotId);
        if (ads == null) {
            return null;
        }
        for (Iterator<NativeAd> it = ads.iterator(); it.hasNext(); ) {
            NativeAd ad = it.next();
            if (ad.isExpired()) {
                it.remove();
            } else if (flags == -1 || ad.getFlags() == flags) {
                return ad;
            }
        }
        return null;
    }

    void removeCachedAd(String slotId, NativeAd ad) {
        List<NativeAd> ads = cache.get(slotId);
        if (ads != null) {
            ads.remove(ad);
        }
    }
}
