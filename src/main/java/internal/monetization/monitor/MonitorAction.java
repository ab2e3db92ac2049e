package internal.monetization.monitor;

import android.content.Context;
import android.paz.log.LocalLogTag;

import internal.monetization.action.listener.ConfigChangeAction;
import internal.monetization.action.listener.DrinkingShowListener;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.ConditionFactory;
import internal.monetization.condition.LimitCondition;
import internal.monetization.condition.PriorityCondition;
import internal.monetization.condition.ShowRequest;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.condition.VipCheck;
import internal.monetization.config.ConfigLogger;
import internal.monetization.interstitial.InterstitialManager;
import internal.monetization.report.ActionReporter;

import mobi.melvono.MonitorConfig;
import mobi.melvono.MonitorConfig.MonitorConfigAccessor;

/**
 * 监控模块的action，根据配置展示监控天幕或者火箭机器人
 */
@LocalLogTag("MonitorAction")
public class MonitorAction implements DrinkingShowListener, ConfigChangeAction {

    @Override
    public boolean onCheck(Context context) {
        showGuardedAd(context);

        MonitorConfig config = MonitorModule.getMonitorConfig();
        String key = ActionReporter.getReportKey("Monitor");
        int count = ActionReporter.getShowCount(context, key, "fn_monitor");
        int preloadNum = MonitorConfigAccessor.getInterstitialPreloadadNum(config);
        if (count < preloadNum && ConfigLogger.isFunctionOpen("fn_monitor")) {
            if (MonitorConfigAccessor.isOpenFlag(config)) {
                InterstitialManager.getInstance().showFallback(context, 1);
            }
        }
        return false;
    }

    private void showGuardedAd(Context context) {

        MonitorConfig config = MonitorModule.getMonitorConfig();

        ShowRequest request = ShowRequest.Builder.newBuilder()
                .setModule("Monitor")
                .setFunction("fn_monitor")
                .setScene("fn_monitor")
                .build();

        boolean open = MonitorConfigAccessor.isOpenFlag(config);

        boolean check = ConditionChain.create()
                .add(ConditionFactory.create(config, open, ConfigLogger.isFunctionOpen("fn_monitor")))
                .add(LimitCondition.create(MonitorConfigAccessor.getShowRate(config)))
                .add(PriorityCondition.create(MonitorConfigAccessor.getShowInterval(config)))
                .add(ThresholdCondition.create(MonitorConfigAccessor.getDailyLimit(config)))
                .add(VipCheck.create())
                .intercept(context, request);
        if (check) {
            return;
        }

        // 展示天幕或者火箭机器人
        int showStyle = MonitorConfigAccessor.getShowStyle(config);
        if (showStyle == 0 || showStyle == 3) {
            MonitorViewManager.getInstance(context).showMonitor();
        } else {
            MonitorViewManager.getInstance(context).showRocket(showStyle);
        }


    }

    @Override
    public boolean showIfPending(Context context) {
        MonitorConfig config = MonitorModule.getMonitorConfig();
        int preloadNum = MonitorConfigAccessor.getInterstitialPreloadadNum(config);
        if (ConfigLogger.isFunctionOpen("fn_monitor") && MonitorConfigAccessor.isOpenFlag(config) && preloadNum > 0) {
            int showStyle = MonitorConfigAccessor.getShowStyle(config);
            if (showStyle == 0) {
                InterstitialManager.getInstance().showIfAllowed(context, 1, preloadNum);
            }
        }
        return false;
    }

}
