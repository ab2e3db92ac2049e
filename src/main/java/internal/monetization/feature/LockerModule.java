package internal.monetization.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.config.ConfigLogger;
import internal.monetization.config.ConfigResponse;
import internal.monetization.forceopen.ForceOpenHelper;
import internal.monetization.forceopen.ForceOpenTask;

import mobi.melvono.RemoteConfig;
import mobi.melvono.ui.LockerActivity;

/**
 * The Locker module: its part "locker_config" of the remote config.
 */
public class LockerModule implements Module {
    private ForceOpenTask lockerTask = new ForceOpenTask() {
        @Override
        public long getFirstEnforceOpen() {
            return RemoteConfig.RemoteConfigAccessor.getFirstEnforceOpen(getLockConfig());
        }

        @Override
        public long getForceOpenInterval() {
            return RemoteConfig.RemoteConfigAccessor.getForceOpenInterval(getLockConfig());
        }

        @Override
        public String getModuleName() {
            return "Locker";
        }

        @Override
        public String getFunctionName() {
            return "fn_locker";
        }
    };

    @Override
    public String getName() {
        return "Locker";
    }

    /**
     * The lock screen comes up when the screen goes off, while the locker function is on and the
     * config opens it. The function is forced open as the drinking reminder's is.
     */
    @Override
    public void init(Context context) {
        ForceOpenHelper.getInstance().register("fn_locker", lockerTask);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (ConfigLogger.isFunctionOpen("fn_locker") && RemoteConfig.RemoteConfigAccessor.isOpen(getLockConfig())) {
                    LockerActivity.start(c);
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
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
