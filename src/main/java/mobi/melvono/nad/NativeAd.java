package mobi.melvono.nad;

import android.view.View;
import android.view.ViewGroup;

import com.evdador.toutiao.AdConfig;
import com.evdador.toutiao.AdView;

/**
 * One loaded native ad of a slot: the engine's view and the params it is drawn with. It expires
 * the slot's "expire" milliseconds after loading.
 */
public class NativeAd {
    private final AdConfig.AdSlotConfig slotConfig;
    private final AdView adView;
    private AdViewParams params;
    private final long expiredTime;

    NativeAd(AdConfig.AdSlotConfig slotConfig, AdView adView, AdViewParams params) {
        this.slotConfig = slotConfig;
        this.adView = adView;
        this.params = params;
        this.expiredTime = System.currentTimeMillis() + slotConfig.getExpire();
    }

    /**
     * A cached ad is drawn with the params of the loader that hands it out.
     */
    void setParams(AdViewParams params) {
        this.params = params;
    }

    /**
     * Draws the ad into the container. An engine that builds no view adds nothing.
     */
    public void showIn(ViewGroup container) {
        View view = adView.createView(container, params);
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    public String getSlotId() {
        return slotConfig.getSlotId();
    }

    public String getSlotName() {
        return slotConfig.getSlotName();
    }

    public String getDspType() {
        return slotConfig.getDsp();
    }

    public String getAdUnitId() {
        return slotConfig.getAdUnitId();
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiredTime;
    }

    public String getAdFormType() {
        return "native";
    }

    /**
     * The type code of the engine's view, e.g. 0x20000080 for a Tencent express ad.
     */
    public int getFlags() {
        return adView.getAdType();
    }
}
