/*
 * Preloads native ads for several feature modules, either on a repeating timer or directly.
 * scheduleAdPreload registers a timer through ServiceAction whose callback calls preloadAd, and
 * cancelScheduledPreload removes it again by scene id. preloadAd picks the module's config,
 * switches and limits by module name and runs them through a ConditionChain. Only if no condition
 * intercepts does it start a NativeAdLoader, whose callbacks report progress to AnalyticsTracker.
 */
package internal.monetization.ad;

import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import java.util.concurrent.TimeUnit;

import internal.monetization.AnalyticsTracker;
import internal.monetization.action.ServiceAction;
import internal.monetization.action.listener.TimerCallback;
import internal.monetization.autoshow.ConfigLoader;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.ConditionFactory;
import internal.monetization.condition.PriorityCondition;
import internal.monetization.condition.ShowRequest;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.condition.TriggerRuleLimit;
import internal.monetization.condition.VipCheck;
import internal.monetization.drinking.DrinkingModule;
import internal.monetization.exit.ExitModule;
import internal.monetization.feature.CleanerModule;
import internal.monetization.neck.NeckModule;
import internal.monetization.protecteye.ProtectEyeModule;
import internal.monetization.wifi.WifiModule;

import mobi.melvono.AdPopupConfig;
import mobi.melvono.AutoShowConfig;
import mobi.melvono.BrightScreenConfig;
import mobi.melvono.CleanPopConfig;
import mobi.melvono.CleanerActivityResolver;
import mobi.melvono.DrinkingFeature;
import mobi.melvono.ExitFeature;
import mobi.melvono.PopupAdConfig;
import mobi.melvono.ResultAdConfig;
import mobi.melvono.ScreenAdConfig;
import mobi.melvono.TargetActivityProvider;
import mobi.melvono.TimedRecord;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

@LocalLogTag("PreLoadAdManager")
public class PreLoadAdManager {
    /**
     * When needPreLoadAd is false, the method returns before any timer is registered. sceneId goes
     * into the TimedRecord, and cancelScheduledPreload must pass the same sceneId to stop the
     * timer.
     */
    public static void scheduleAdPreload(final Context context, final String moduleName, final String sceneId, final String adId, boolean needPreLoadAd, long ms, final int count) {
        LocalLog.d("start %s, %s, %s, %s", sceneId, adId, needPreLoadAd, ms);
        if (!needPreLoadAd) return;

        ServiceAction.registerAction()
                .addTimer(TimedRecord.create(sceneId, 0L, ms))
                .setListener(
                        new TimerCallback() {
                            @Override
                            public void time(String uniqueId) {
                                // uniqueId is ignored. Every firing reruns the full condition
                                // check in preloadAd, so a firing while a limit is reached loads
                                // nothing.
                                preloadAd(context, moduleName, sceneId, adId, count);
                            }
                        })
                .start(context);
    }

    /**
     * No listener is set, which prepare allows only for unregister requests.
     */
    public static void cancelScheduledPreload(final Context context, final String sceneId) {
        ServiceAction.unregisterAction()
                .addTimer(sceneId)
                .start(context);
    }

    public static void preloadAd(final Context context, final String moduleName, String sceneId, final String adId, int count) {
        LocalLog.d("preloadAd  start..." + moduleName + "......................" + adId );
        boolean needPreloadAd = false;
        boolean isFeatureOn = false;
        long showTime = TimeUnit.MINUTES.toMillis(30);
        int dailyLimit = 15;
        Object tempConfig = null;
        // Module names are compared exactly and case-sensitively; note the lowercase "protecteye".
        // An unknown name leaves tempConfig null and ends at the early return below.
        if ("Exit".equals(moduleName)) {
            tempConfig = ExitModule.getConfig();
            needPreloadAd = PopupAdConfig.PopupAdConfigAccessor.isOpen((PopupAdConfig) tempConfig);
            isFeatureOn = ExitFeature.isExitEnabled();
            showTime = PopupAdConfig.PopupAdConfigAccessor.getShowInterval((PopupAdConfig) tempConfig);
            dailyLimit = PopupAdConfig.PopupAdConfigAccessor.getDailyLimit((PopupAdConfig) tempConfig);
        } else if ("Cleaner".equals(moduleName)) {
            tempConfig = CleanerModule.getCleanConfig();
            needPreloadAd = CleanPopConfig.CleanPopConfigAccessor.isOpen((CleanPopConfig) tempConfig);
            isFeatureOn = CleanerActivityResolver.isCleanerEnabled();
            showTime = CleanPopConfig.CleanPopConfigAccessor.getShowInterval((CleanPopConfig) tempConfig);
            dailyLimit = CleanPopConfig.CleanPopConfigAccessor.getDailyLimit((CleanPopConfig) tempConfig);
        } else if ("Wifi".equals(moduleName)) {
            tempConfig = WifiModule.getConfig();
            needPreloadAd = ResultAdConfig.ResultAdConfigAccessor.isOpen((ResultAdConfig) tempConfig);
            showTime = ResultAdConfig.ResultAdConfigAccessor.getShowTimeInterval((ResultAdConfig) tempConfig);
            dailyLimit = ResultAdConfig.ResultAdConfigAccessor.getShowLimitDaily((ResultAdConfig) tempConfig);
            // Wifi, protecteye and AutoShow count their feature as always on, so only the config
            // switch gates them. Exit, Cleaner, Drinking and Neck read a separate enable check.
            isFeatureOn = true;
        } else if ("protecteye".equals(moduleName)) {
            tempConfig = ProtectEyeModule.getConfig();
            needPreloadAd = ScreenAdConfig.ScreenAdConfigAccessor.isOpen((ScreenAdConfig) tempConfig);
            showTime = ScreenAdConfig.ScreenAdConfigAccessor.getShowInterval((ScreenAdConfig) tempConfig);
            dailyLimit = ScreenAdConfig.ScreenAdConfigAccessor.getDailyLimit((ScreenAdConfig) tempConfig);
            isFeatureOn = true;
        } else if ("AutoShow".equals(moduleName)) {
            tempConfig = ConfigLoader.getConfig();
            needPreloadAd = AutoShowConfig.AutoShowConfigUtils.isOpen((AutoShowConfig) tempConfig);
            showTime = AutoShowConfig.AutoShowConfigUtils.getShowInterval((AutoShowConfig) tempConfig);
            dailyLimit = AutoShowConfig.AutoShowConfigUtils.getDailyLimit((AutoShowConfig) tempConfig);
            isFeatureOn = true;
        } else if ("Drinking".equals(moduleName)) {
            tempConfig = DrinkingModule.getDrinkingConfig();
            needPreloadAd = BrightScreenConfig.BrightScreenConfigAccessor.isOpen((BrightScreenConfig) tempConfig);
            isFeatureOn = DrinkingFeature.isDrinkingEnabled();
            showTime = BrightScreenConfig.BrightScreenConfigAccessor.getShowInterval((BrightScreenConfig) tempConfig);
            dailyLimit = BrightScreenConfig.BrightScreenConfigAccessor.getDailyLimit((BrightScreenConfig) tempConfig);
        } else if ("Neck".equals(moduleName)) {
            tempConfig = NeckModule.getConfig();
            needPreloadAd = AdPopupConfig.AdPopupConfigAccessor.isOpenFlag((AdPopupConfig) tempConfig);
            isFeatureOn = TargetActivityProvider.isNeckEnabled();
            showTime = AdPopupConfig.AdPopupConfigAccessor.getShowInterval((AdPopupConfig) tempConfig);
            dailyLimit = AdPopupConfig.AdPopupConfigAccessor.getDailyLimit((AdPopupConfig) tempConfig);
        }
        // Reached both for an unknown module name and when a module's config getter returns null.
        if (tempConfig == null) {
            LocalLog.w("config is null, preloadAd failed, pls check PreLoadAdManager.preloadAd");
            return;
        }

        // The request is marked as a preload and gets its own scene name derived from sceneId; for
        // example "exit_main" becomes "exit_main_pre_ad".
        ShowRequest request = ShowRequest.Builder.newBuilder()
                .setModule(moduleName)
                .setFunction(sceneId)
                .setScene(sceneId + "_pre_ad")
                .setPreload(true)
                .build();
        // A true result from intercept means some condition in the chain stopped the request. The
        // chain combines the config switch and feature flag with the show interval, the daily
        // limit, the trigger rule and the VIP check.
        if (ConditionChain.create().add(
                ConditionFactory.create(
                        tempConfig,
                        needPreloadAd,
                        isFeatureOn))
                .add(PriorityCondition.create(showTime))
                .add(ThresholdCondition.create(dailyLimit))
                .add(TriggerRuleLimit.create())
                .add(VipCheck.create())
                .intercept(context, request)) {
            LocalLog.d("preloadAd check filter failed");
            return;
        }
        // "start" is tracked only after every condition has passed.
        AnalyticsTracker.trackPreloadAd("start", adId, null);
        // These callbacks only report analytics events; the loaded NativeAd is not kept by this
        // method.
        NativeAdLoader.AdLoadListener adLoadListener = new NativeAdLoader.AdLoadListener() {
            @Override
            public void onError(AdError adError) {
                AnalyticsTracker.trackPreloadAd("error", adId, null);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                AnalyticsTracker.trackPreloadAd("success", adId, null);
            }

            @Override
            public void onAdClicked() {
                AnalyticsTracker.trackPreloadAd("click", adId, null);
            }
        };
        // The loader takes count together with adId from the caller.
        NativeAdLoader loader = new NativeAdLoader(context, adId, count);
        loader.setAdLoadListener(adLoadListener);
        loader.loadAd(2);
    }
}
