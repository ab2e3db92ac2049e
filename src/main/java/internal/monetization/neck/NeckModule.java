package internal.monetization.neck;

import android.content.Context;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.AdPopupConfig;

/**
 * The Neck module: its part "neck_config" of the remote config.
 */
public class NeckModule implements Module {
    @Override
    public String getName() {
        return "Neck";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("neck_config", AdPopupConfig.class);
    }

    /**
     * Returns null while no config is held.
     */
    public static AdPopupConfig getConfig() {
        return (AdPopupConfig) ConfigResponse.current("neck_config");
    }
}
