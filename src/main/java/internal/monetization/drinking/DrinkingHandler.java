package internal.monetization.drinking;

import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import internal.monetization.AnalyticsTracker;
import internal.monetization.action.ServiceAction;
import internal.monetization.action.listener.ConfigChangeAction;
import internal.monetization.action.listener.DrinkingShowListener;
import internal.monetization.action.listener.DrinkingStartListener;
import internal.monetization.action.listener.TimerCallback;
import internal.monetization.ad.PreLoadAdManager;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.ConditionFactory;
import internal.monetization.condition.PriorityCondition;
import internal.monetization.condition.ShowRequest;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.condition.TriggerRule;
import internal.monetization.condition.TriggerRuleLimit;
import internal.monetization.condition.TriggerTimeRule;
import internal.monetization.condition.VipCheck;
import internal.monetization.report.ActionReporter;

import java.util.Map;

import mobi.melvono.BrightScreenConfig;
import mobi.melvono.BrightScreenConfig.BrightScreenConfigAccessor;
import mobi.melvono.ContextHolder;
import mobi.melvono.DrinkingFeature;
import mobi.melvono.ResourceIds;
import mobi.melvono.TimedRecord;

@LocalLogTag("Drinking")
public class DrinkingHandler implements DrinkingStartListener, DrinkingShowListener, ConfigChangeAction {

    /**
     * The context is taken from ContextHolder when the handler is built. It is used in place of
     * the contexts passed to the callbacks.
     */
    private Context context = ContextHolder.getContext();
    private DrinkingPopLauncher popController;

    /**
     * Captured at construction and refreshed in onEnable and checkAndShow. onEvent uses whichever
     * copy was stored last.
     */
    private BrightScreenConfig config;

    public DrinkingHandler() {
        this.config = DrinkingModule.getDrinkingConfig();
    }

    @Override
    public void onEvent(Context context, String position,
                  Map<String, Object> extra) {
        if ("start_drinking".equals(position)) {
            // slotId is null when no extras are given.
            String slotId = extra != null ? (String) extra.get("slotId") : null;
            DrinkingPopLauncher resultPage = new DrinkingPopLauncher(this.context,
                    config);
            resultPage.showResult(this.context, slotId);
        }
    }

    @Override
    public boolean onEnable(Context context) {
        config = DrinkingModule.getDrinkingConfig();
        if (DrinkingModule.isPreloadAdPermitted()) {
            long pollInterval = BrightScreenConfigAccessor.getPreloadAdOnPollInterval(config);
            int preloadCount = ActionReporter.getShowCount(ContextHolder.getContext(), "sp_Drinking", "fn_drinking");
            // Shorten the poll interval by two minutes per recorded preload, falling back to ten minutes
            if (0 != preloadCount) {
                // Example: a 900000 ms interval with 3 recorded preloads becomes 900000 - 360000 =
                // 540000 ms. With 8 recorded preloads the result is negative, so 600000 ms is
                // used.
                pollInterval = pollInterval - (120000 * preloadCount);
                if (pollInterval <= 0) {
                    pollInterval = 600000;
                }
            }
            PreLoadAdManager.scheduleAdPreload(context, "Drinking", "fn_drinking", "11000",
                    BrightScreenConfigAccessor.isPreloadAdOnPoll(config), pollInterval, ResourceIds.LayoutIds.monsdk_drinking_layout_result_ad);
        }
        ServiceAction.registerAction().addTimer(TimedRecord.create("drinking_pop", BrightScreenConfigAccessor.getBrightTime(config),
                BrightScreenConfigAccessor.getEndOfCountDownActionLinkToResultPage(config)))
                .setListener(new DrinkingHandler.TimerListener()).setOrigin("Drinking").start(context);
        return false;
    }

    @Override
    public boolean onDisable(Context context) {
        ServiceAction.unregisterAction().addTimer("drinking_pop").start(ContextHolder.getContext());
        PreLoadAdManager.cancelScheduledPreload(context, "fn_drinking");
        return false;
    }

    class TimerListener implements TimerCallback {
        @Override
        public void time(String action) {
            AnalyticsTracker.logDrinkingAction("timer_action", action);
            // If preloading is no longer permitted when the timer fires, the scheduled preload is
            // cancelled, but the show check still runs.
            if (!DrinkingModule.isPreloadAdPermitted()) {
                PreLoadAdManager.cancelScheduledPreload(DrinkingHandler.this.context, "fn_drinking");
            }
            checkAndShow();
        }
    }

    /**
     * Returns true only when no condition in the chain intercepts and the launcher reports a show.
     */
    public boolean checkAndShow() {
        AnalyticsTracker.logDrinkingEvent("check");
        config = DrinkingModule.getDrinkingConfig();
        LocalLog.d("DrinkingConfig\uFF1A " + config);
        ShowRequest request = ShowRequest.Builder.newBuilder()
                .setModule("Drinking")
                .setFunction("fn_drinking")
                .setScene("fn_drinking")
                .build();

        // The conditions cover the open switch and feature flag, priority, daily limit, trigger
        // rules, VIP status and trigger time (optionally requiring cached ads for "11000"). Any
        // one of them blocks the show.
        boolean intercepted = ConditionChain.create()
                .add(ConditionFactory.create(config, BrightScreenConfigAccessor.isOpen(config), DrinkingFeature.isDrinkingEnabled()))
                .add(PriorityCondition.create(BrightScreenConfigAccessor
                        .getEndOfCountDownActionLinkToResultPage(config)))
                .add(ThresholdCondition.create(BrightScreenConfigAccessor.getDailyLimit(config)))
                .add(TriggerRule.create())
                .add(TriggerRuleLimit.create())
                .add(VipCheck.create())
                .add(TriggerTimeRule.create(BrightScreenConfigAccessor.isRelyOnAdCache(config), "11000"))
                .intercept(context, request);

        if (!intercepted) {
            AnalyticsTracker.logDrinkingEvent("drinking show");
            popController = new DrinkingPopLauncher(context, config);
            return popController.show();
        } else {
            return false;
        }

    }

}
