package mobi.melvono;

import internal.monetization.config.ConfigLogger;

public class HlgFeature {
    /**
     * Reads the "fn_hlg" switch from ConfigLogger on every call; nothing is cached here.
     */
    public static boolean isHlgEnabled() {
        return ConfigLogger.isFunctionOpen("fn_hlg");
    }
}
