package internal.monetization.feature;

import android.content.Context;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.RemoteConfig;

/**
 * The Locker module: its part "locker_config" of the remote config.
 */
public class LockerModule implements Module {
    @Override
    public String getName() {
        return "Locker";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("locker_config", RemoteConfig.class);
    }

    /**
     * Returns null while no config is held.
     */
    public static RemoteConfig getLockConfig() {
        return (RemoteConfig) ConfigResponse.current("locker_config");
    }
}
