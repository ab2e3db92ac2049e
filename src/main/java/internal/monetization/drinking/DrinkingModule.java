package internal.monetization.drinking;

import android.content.Context;
import android.paz.log.LocalLog;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.action.ServiceAction;
import internal.monetization.ad.PreLoadAdManager;
import internal.monetization.condition.ShowRequest;
import internal.monetization.condition.TriggerEvaluator;
import internal.monetization.config.ConfigLogger;
import internal.monetization.config.ConfigManager;
import internal.monetization.config.ConfigResponse;
import internal.monetization.forceopen.ForceOpenHelper;
import internal.monetization.forceopen.ForceOpenTask;

import mobi.melvono.BrightScreenConfig;
import mobi.melvono.BrightScreenConfig.BrightScreenConfigAccessor;
import mobi.melvono.ContextHolder;
import mobi.melvono.ResourceIds;
import mobi.melvono.TimedRecord;

public class DrinkingModule implements Module {

    private DrinkingHandler handler = new DrinkingHandler();

    /**
     * Each getter reads the config when it is called, so force-open timing follows the latest
     * fetched config.
     */
    private ForceOpenTask taskSpec = new ForceOpenTask(){
        @Override
        public long getFirstEnforceOpen() {
            return BrightScreenConfigAccessor.getFirstEnforceOpen(getDrinkingConfig());
        }

        @Override
        public long getForceOpenInterval() {
            return BrightScreenConfigAccessor.getForceOpenInterval(getDrinkingConfig());
        }

        @Override
        public String getModuleName() {
            return "Drinking";
        }

        @Override
        public String getFunctionName() {
            return "fn_drinking";
        }
    };

    @Override
    public String getName() {
        return "Drinking";
    }

    /**
     * Registers force-open, the "start_drinking" action, optional ad preloading and the
     * "drinking_pop" timer, in that order.
     */
    @Override
    public void init(Context context) {
        ConfigLogger.init(context, getName(), "fn_drinking");

        // 饮水提醒强制打开
        ForceOpenHelper.getInstance().register("fn_drinking", taskSpec);

        // 触发饮水提醒
        ServiceAction.registerAction().addMethod("start_drinking").setListener(handler).setOrigin(getName()).start(context);

        // The preload is scheduled only when the preload time-range check does not intercept. The
        // poll flag and interval come from the config as it is now.
        if (isPreloadAdPermitted()) {
            PreLoadAdManager.scheduleAdPreload(context, getName(), "fn_drinking", "11000",
                    BrightScreenConfigAccessor.isPreloadAdOnPoll(getDrinkingConfig()), BrightScreenConfigAccessor.getPreloadAdOnPollInterval(getDrinkingConfig()),
                    ResourceIds.LayoutIds.monsdk_drinking_layout_result_ad);
        }
        // The timer's callbacks go to handler's TimerListener, which re-checks conditions before
        // showing.
        ServiceAction.registerAction().addTimer(TimedRecord.create("drinking_pop", BrightScreenConfigAccessor.getBrightTime(getDrinkingConfig()),
                BrightScreenConfigAccessor.getEndOfCountDownActionLinkToResultPage(getDrinkingConfig())))
                .setListener(handler.new TimerListener()).setOrigin(getName()).start(context);
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("drinking_config", BrightScreenConfig.class);
    }

    /**
     * Returns null while no config is held. The key matches the one declared in getConfigKey.
     */
    public static BrightScreenConfig getDrinkingConfig() {
        ConfigResponse config = ConfigManager.getConfig();
        if (config == null) {
            return null;
        }

        return (BrightScreenConfig)config.get("drinking_config");
    }

    /**
     * Permitted means the trigger evaluator, built from the config's preload time range, does not
     * intercept the "fn_drinking_pre_ad" scene.
     */
    public static boolean isPreloadAdPermitted() {

        int[] interceptTime = BrightScreenConfigAccessor.getPreloadAdTimeRange(getDrinkingConfig());

        ShowRequest request = ShowRequest.Builder.newBuilder()
                .setModule("Drinking")
                .setFunction("fn_drinking")
                .setScene("fn_drinking_pre_ad")
                .build();

        boolean permit = !TriggerEvaluator.create(interceptTime).intercept(ContextHolder.getContext(), request);
        LocalLog.d( "Drinking  isPreloadAdPmermit = " + permit);
        return permit;
    }
}
