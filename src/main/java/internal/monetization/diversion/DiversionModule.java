package internal.monetization.diversion;

import android.content.Context;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigManager;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.PopupItemConfig;

public class DiversionModule implements Module {

    @Override
    public String getName() {
        return "Diversion";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("target_config", PopupItemConfig.class);
    }

    /**
     * Returns null while no config is held. The key matches the one declared in getConfigKey.
     */
    public static PopupItemConfig getTargetConfig() {
        ConfigResponse config = ConfigManager.getConfig();
        if (config == null) {
            return null;
        }

        return (PopupItemConfig) config.get("target_config");
    }
}
