/*
 * A process-wide singleton that initializes the ad SDK for rewarded video and keeps one
 * ToutiaoRewardAd per ad unit id. init reads the app key from the current ad config, configures
 * the SDK with it and sets the initialized flag, which ToutiaoRewardLoader checks before loading.
 * rewardCallback is handed to every ToutiaoRewardAd; it looks up the engine registered for the
 * code id through the inherited registry and forwards events to it. On finish, and on error, it
 * drops both the registration and the stored ad, so the next isReady requests a new one. The map
 * is a plain HashMap with no locking.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.nad.AdNetwork;

public class ToutiaoRewardManager extends AdEngineRegistry {

    private String appId;
    private boolean initialized = false;
    private Map<String, ToutiaoRewardAd> adMap = new HashMap<>();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ToutiaoRewardManager instance;

    public static ToutiaoRewardManager getInstance() {
        if (instance == null) {
            synchronized (ToutiaoRewardManager.class) {
                if (instance == null) {
                    instance = new ToutiaoRewardManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean isReady() {
        AdConfig config = AdConfigManager.getConfig();
        if (config == null) {
            LocalLog.w("init Toutiao Reward failed, reason: no adConfig");
            return false;
        }

        List<AdConfig.AdSlotConfig> slots = config.getSlots();
        if (slots == null || slots.isEmpty()) {
            LocalLog.w("init Toutiao Reward failed, reason: no dspInfo");
            return false;
        }

        // Scans every slot, and if several are of the rewarded type the last one's app key wins.
        // appId keeps its value between calls.
        for (AdConfig.AdSlotConfig dspInfo : slots) {
            if (AdNetwork.TOUTIAO_REWARD.toString().equals(dspInfo.getDsp())) {
                appId = dspInfo.getAppKey();
            }
        }

        if (appId == null) {
            LocalLog.w("init Toutiao Reward failed, reason: no key");
            AdReporter.reportInitFailure(AdNetwork.TOUTIAO_REWARD.toString(), "no_app_key");
            return false;
        }

        return true;
    }

    public void init() {
        LocalLog.d("init Toutiao Reward start");
        if (!isReady()) {
            LocalLog.w("init Toutiao Reward failed, reason: get appKey failed");
            return;
        }
        AdReporter.reportInit("TOUTIAO");
        try {
            // The application context is used so the SDK setup is not tied to an activity's
            // lifetime.
            Context context = ActivityProvider.getContext().getApplicationContext();
            TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
            ttAdManager.setAppId(appId)
                    .setName(AppUtils.getAppName(context))
                    .setPaid(false)
                    .setAllowShowNotifiFromSDK(false)
                    .setDirectDownloadNetworkType(4, 5, 3);
            ttAdManager.requestPermissionIfNecessary(context);

            Log.i("wykey", "initRewardAdSdk: "+appId);
            // Set only after every SDK call above completes. An exception leaves it false, so the
            // next startLoad starts init again.
            initialized = true;
        } catch (Exception e) {
            LocalLog.w(" init Toutiao sdk failed, exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void putAd(String codeId, ToutiaoRewardAd ad) {
        adMap.put(codeId, ad);
    }

    public void removeAd(String codeId) {
        adMap.remove(codeId);
    }

    public ToutiaoRewardAd getAd(String codeId) {
        // Returns null for a code id with no stored ad.
        return adMap.containsKey(codeId) ? adMap.get(codeId) : null;
    }

    public ToutiaoRewardAd.RewardListener rewardCallback = new ToutiaoRewardAd.RewardListener() {
        @Override
        public void onLoad(String codeId) {
            LocalLog.d("ToutiaoRewardAdManager onLoad");
            // The cast expects the engine registered under the code id to be a RewardAdEngine, as
            // ToutiaoRewardLoader registers itself.
            RewardAdEngine engine = (RewardAdEngine) findEngine(codeId);
            // Forwards only to an engine with a load callback; onLoaded then reports to that
            // engine's last slot id.
            if (engine != null && engine.getLoadCallback() != null) {
                engine.onLoaded(codeId);
            }
        }

        @Override
        public void onStart(String codeId) {
            LocalLog.d("ToutiaoRewardAdManager onStart");
            RewardAdEngine engine = (RewardAdEngine) findEngine(codeId);
            if (engine != null && engine.getRewardCallback() != null) {
                engine.getRewardCallback().onStart(engine.slotId);
                AdReporter.reportStart(engine.slotId, AdNetwork.TOUTIAO_REWARD.toString(), codeId);
            }
        }

        @Override
        public void onFinish(String codeId, boolean rewarded) {
            LocalLog.d("ToutiaoRewardAdManager onFinish, isReward: " + rewarded);
            RewardAdEngine engine = (RewardAdEngine) findEngine(codeId);
            if (engine != null && engine.getRewardCallback() != null) {
                engine.getRewardCallback().onFinish(engine.slotId, rewarded);
                AdReporter.reportFinished(engine.slotId, rewarded, AdNetwork.TOUTIAO_REWARD.toString(), codeId);

                // Drops the engine and the spent ad, so the next isReady for this code id finds no
                // entry and builds a new one through requestAd.
                unregister(codeId);
                removeAd(codeId);
            }
        }

        @Override
        public void onError(String codeId, String msg) {
            LocalLog.d("ToutiaoRewardAdManager onError");
            RewardAdEngine engine = (RewardAdEngine) findEngine(codeId);
            // Cleanup runs only when an engine with a reward callback is found. Otherwise the
            // entry stays, and the next isReady sees it without an ad object and calls load on it
            // again.
            if (engine != null && engine.getRewardCallback() != null) {
                engine.getRewardCallback().onError(engine.slotId, msg);

                unregister(codeId);
                removeAd(codeId);
            }
        }
    };
}
