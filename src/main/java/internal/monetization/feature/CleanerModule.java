package internal.monetization.feature;

import android.content.Context;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.CleanPopConfig;

/**
 * The Cleaner module: its part "clean_config" of the remote config.
 */
public class CleanerModule implements Module {
    @Override
    public String getName() {
        return "Cleaner";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("clean_config", CleanPopConfig.class);
    }

    /**
     * Returns null while no config is held.
     */
    public static CleanPopConfig getCleanConfig() {
        return (CleanPopConfig) ConfigResponse.current("clean_config");
    }
}
