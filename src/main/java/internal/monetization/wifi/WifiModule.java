package internal.monetization.wifi;

import android.content.Context;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.ResultAdConfig;

/**
 * The Wifi module: its part "wifi_config" of the remote config.
 */
public class WifiModule implements Module {
    @Override
    public String getName() {
        return "Wifi";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("wifi_config", ResultAdConfig.class);
    }

    /**
     * Returns null while no config is held.
     */
    public static ResultAdConfig getConfig() {
        return (ResultAdConfig) ConfigResponse.current("wifi_config");
    }
}
