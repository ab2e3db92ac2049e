package com.evdador.toutiao;

/**
 * The bottom native house ad of the ad config's "BottomNative" entry; null when it has none.
 */
public class BottomNativeConfigProvider {
    public static BottomNativeConfig getConfig() {
        AdConfig config = AdConfigManager.getConfig();
        AdConfig.AdSlotConfig slot = config == null ? null : config.getSlotConfig("BottomNative");
        if (slot == null || slot.get("title") == null) {
            return null;
        }
        return new BottomNativeConfig(slot.get("title"), slot.get("description"), slot.get("url"));
    }
}
