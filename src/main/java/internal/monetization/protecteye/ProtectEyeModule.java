package internal.monetization.protecteye;

import android.content.Context;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.ScreenAdConfig;

/**
 * The protecteye module: its part "protect_eye_config" of the remote config.
 */
public class ProtectEyeModule implements Module {
    @Override
    public String getName() {
        return "protecteye";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("protect_eye_config", ScreenAdConfig.class);
    }

    /**
     * Returns null while no config is held.
     */
    public static ScreenAdConfig getConfig() {
        return (ScreenAdConfig) ConfigResponse.current("protect_eye_config");
    }
}
