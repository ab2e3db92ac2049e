package internal.monetization.monitor;

import android.content.Context;
import android.paz.log.LocalLogTag;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.action.ServiceAction;
import internal.monetization.config.ConfigLogger;
import internal.monetization.config.ConfigManager;
import internal.monetization.config.ConfigResponse;
import internal.monetization.forceopen.ForceOpenHelper;
import internal.monetization.forceopen.ForceOpenTask;

import mobi.melvono.MonitorConfig;
import mobi.melvono.MonitorConfig.MonitorConfigAccessor;

@LocalLogTag("Monitor")
public class MonitorModule implements Module {
    private MonitorAction action = new MonitorAction();
    private ForceOpenTask monitorTask = new ForceOpenTask() {
        @Override
        public long getFirstEnforceOpen() {
            return MonitorConfigAccessor.getFirstEnforceOpen(getMonitorConfig());
        }

        @Override
        public long getForceOpenInterval() {
            return MonitorConfigAccessor.getForceOpenInterval(getMonitorConfig());
        }

        @Override
        public String getModuleName() {
            return "Monitor";
        }

        @Override
        public String getFunctionName() {
            return "fn_monitor";
        }
    };

    @Override
    public void init(Context context) {
        ConfigLogger.init(context, "Monitor", "fn_monitor");
        // 注册强制开屏
        ForceOpenHelper.getInstance().register("fn_monitor", monitorTask);

        ServiceAction.registerAction()
                .setListener(action)
                .setOrigin("Monitor")
                .start(context);
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("monitor_config", MonitorConfig.class);
    }

    public static MonitorConfig getMonitorConfig() {
        ConfigResponse resp = ConfigManager.getConfig();
        if (resp == null) {
            return null;
        }
        return (MonitorConfig) resp.get("monitor_config");
    }

    @Override
    public String getName() {
        return "Monitor";
    }
}
