package internal.monetization.neck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.action.ServiceAction;
import internal.monetization.ad.PreLoadAdManager;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.ConditionFactory;
import internal.monetization.condition.PopTrigger;
import internal.monetization.condition.PriorityCondition;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.condition.TriggerRule;
import internal.monetization.condition.TriggerRuleLimit;
import internal.monetization.condition.TriggerTimeRule;
import internal.monetization.condition.VipCheck;
import internal.monetization.config.ConfigResponse;
import internal.monetization.forceopen.ForceOpenHelper;

import mobi.melvono.AdPopupConfig;
import mobi.melvono.AdPopupConfig.AdPopupConfigAccessor;
import mobi.melvono.ResourceIds;
import mobi.melvono.TargetActivityProvider;
import mobi.melvono.TimedRecord;
import mobi.melvono.ui.NeckPopActivity;

/**
 * The Neck module: its part "neck_config" of the remote config.
 */
public class NeckModule implements Module {
    private PopTrigger trigger = new PopTrigger("Neck", "fn_neck") {
        @Override
        public long getFirstEnforceOpen() {
            return AdPopupConfigAccessor.getFirstEnforceOpen(getConfig());
        }

        @Override
        public long getForceOpenInterval() {
            return AdPopupConfigAccessor.getForceOpenInterval(getConfig());
        }

        @Override
        protected ConditionChain conditions() {
            AdPopupConfig config = getConfig();
            return ConditionChain.create()
                    .add(ConditionFactory.create(config, AdPopupConfigAccessor.isOpenFlag(config), TargetActivityProvider.isNeckEnabled()))
                    .add(PriorityCondition.create(AdPopupConfigAccessor.getShowIntervalPop(config)))
                    .add(ThresholdCondition.create(AdPopupConfigAccessor.getDailyLimit(config)))
                    .add(TriggerRule.create())
                    .add(TriggerRuleLimit.create())
                    .add(VipCheck.create())
                    .add(TriggerTimeRule.create(AdPopupConfigAccessor.isRelyOnAdCache(config), "11001"));
        }

        @Override
        protected void show(Context context) {
            NeckPopActivity.startNeckPopActivity(context);
        }
    };

    @Override
    public String getName() {
        return "Neck";
    }

    /**
     * Registers force-open and the ad preload of the result page's slot "11001"; the "neck_pop"
     * timer runs while the screen is on: first after bright_time, then every show_interval.
     */
    @Override
    public void init(Context context) {
        ForceOpenHelper.getInstance().register("fn_neck", trigger);
        PreLoadAdManager.scheduleAdPreload(context, getName(), "fn_neck", "11001",
                AdPopupConfigAccessor.isPreloadAdOnPoll(getConfig()), AdPopupConfigAccessor.getPreloadAdOnPollInterval(getConfig()),
                ResourceIds.LayoutIds.monsdk_neck_layout_result_ad);
        startTimer(context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    startTimer(c);
                } else {
                    ServiceAction.unregisterAction().addTimer("neck_pop").start(c);
                }
            }
        }, filter);
    }

    private void startTimer(Context context) {
        ServiceAction.registerAction().addTimer(TimedRecord.create("neck_pop", AdPopupConfigAccessor.getBrightTime(getConfig()),
                AdPopupConfigAccessor.getShowInterval(getConfig()))).setListener(trigger).setOrigin(getName()).start(context);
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
