package internal.monetization.feature;

import android.content.Context;

import java.util.Map;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.action.ServiceAction;
import internal.monetization.action.listener.DrinkingStartListener;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.ConditionFactory;
import internal.monetization.condition.LimitCondition;
import internal.monetization.condition.PopTrigger;
import internal.monetization.condition.PriorityCondition;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.condition.TriggerRuleLimit;
import internal.monetization.condition.VipCheck;
import internal.monetization.config.ConfigResponse;
import internal.monetization.forceopen.ForceOpenHelper;

import mobi.melvono.CleanPopConfig;
import mobi.melvono.CleanPopConfig.CleanPopConfigAccessor;
import mobi.melvono.CleanerActivityResolver;
import mobi.melvono.TimedRecord;
import mobi.melvono.ui.CleanerPopActivity;

/**
 * The Cleaner module: its part "clean_config" of the remote config.
 */
public class CleanerModule implements Module {
    private PopTrigger trigger = new PopTrigger("Cleaner", "fn_cleaner") {
        @Override
        public long getFirstEnforceOpen() {
            return CleanPopConfigAccessor.getFirstEnforceOpen(getCleanConfig());
        }

        @Override
        public long getForceOpenInterval() {
            return CleanPopConfigAccessor.getForceOpenInterval(getCleanConfig());
        }

        @Override
        protected ConditionChain conditions() {
            CleanPopConfig config = getCleanConfig();
            return ConditionChain.create()
                    .add(ConditionFactory.create(config, CleanPopConfigAccessor.isOpen(config), CleanerActivityResolver.isCleanerEnabled()))
                    .add(LimitCondition.create(CleanPopConfigAccessor.getShowRate(config)))
                    .add(PriorityCondition.create(CleanPopConfigAccessor.getShowInterval(config)))
                    .add(ThresholdCondition.create(CleanPopConfigAccessor.getDailyLimit(config)))
                    .add(TriggerRuleLimit.create())
                    .add(VipCheck.create());
        }

        @Override
        protected void show(Context context) {
            CleanerPopActivity.startCleanerPopActivity(context);
        }
    };

    @Override
    public String getName() {
        return "Cleaner";
    }

    /**
     * Registers force-open, the "start_cleaner" action of the lock screen's Clean and Boost, and
     * the "cleaner_pop" timer at the config's show interval.
     */
    @Override
    public void init(Context context) {
        ForceOpenHelper.getInstance().register("fn_cleaner", trigger);
        ServiceAction.registerAction().addMethod("start_cleaner").setListener(new DrinkingStartListener() {
            @Override
            public void onEvent(Context context, String method, Map<String, Object> params) {
                CleanerPopActivity.startCleanerPopActivity(context);
            }
        }).setOrigin(getName()).start(context);
        long interval = CleanPopConfigAccessor.getShowInterval(getCleanConfig());
        ServiceAction.registerAction().addTimer(TimedRecord.create("cleaner_pop", interval, interval))
                .setListener(trigger).setOrigin(getName()).start(context);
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
