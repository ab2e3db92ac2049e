/*
 * Wraps AdRecordChecker to load and show reward ads, reporting each step to AnalyticsTracker and
 * to the single static RewardAdListener. preloadRewardAd loads an ad for an id.
 * showRewardAdOrRetry shows it when it is ready or when forced, and with autoRetry it preloads
 * again after the show finishes or fails, so a later show can find an ad.
 */
package internal.monetization.ad;

import android.util.Log;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.CheckUtils;

import mobi.melvono.nad.AdRecordChecker;

public class RewardAdManager {

    public interface RewardAdListener {
        void onFinish(boolean isFullView);

        void onNotReady();

        void onError();
    }

    /**
     * One listener is shared by all calls; setListener replaces it, and each use checks it for
     * null, so null turns the callbacks off.
     */
    private static RewardAdListener listener;

    /**
     * 预拉推荐接口
     */
    public static void preloadRewardAd(final String adId) {

        Log.d("RewardAd", "preloadRewardAd start");

        CheckUtils.checkNotNull(adId, "RewardAd must not null.");

        AdRecordChecker.load(adId, new AdRecordChecker.AdLoadListener() {
            @Override
            public void onLoad(String s) {
                Log.d("RewardAd", "preloadRewardAd onLoad");
                AnalyticsTracker.trackRewardAd(adId, "reward_load_on_load");
            }

            @Override
            public void onError(String loadedId, String errorMsg) {
                Log.d("RewardAd", "preloadRewardAd onError");
                AnalyticsTracker.trackRewardAd(adId, "reward_load_on_error");
            }
        });
    }


    /**
     * 展示推荐，自动重试
     */
    public static void showRewardAd(final String adId, final boolean autoRetry) {
        // Passes retry false, so the readiness check always applies.
        showRewardAdOrRetry(adId, autoRetry, false);
    }

    /**
     * 展示推荐，强制播放
     */
    public static void showRewardAdOrRetry(final String adId, final boolean autoRetry, boolean retry) {

        CheckUtils.checkNotNull(adId, "RewardAd must not null.");

        // retry true skips the readiness check and calls show anyway. When retry is false and no
        // ad is ready, only onNotReady fires, with no show and no preload even if autoRetry is
        // set.
        if (!retry && !AdRecordChecker.isReady(adId)) {
            Log.d("RewardAd", "showRewardAd not ready");
            AnalyticsTracker.trackRewardAd(adId, "reward_show_on_ad_not_ready");
            if (listener != null) {
                listener.onNotReady();
            }
        } else {
            Log.d("RewardAd", "reward video is ready, start show");
            AdRecordChecker.show(adId, new AdRecordChecker.AdShowListener() {
                @Override
                public void onStart(String shownId) {
                    Log.d("RewardAd", "showRewardAd onStart");
                    AnalyticsTracker.trackRewardAd(adId, "reward_show_on_start");
                }

                @Override
                public void onFinish(String shownId, boolean isFullView) {
                    Log.d("RewardAd", "showRewardAd onFinish");
                    // The boolean is appended to the event name, giving
                    // "reward_show_on_finishtrue" or "reward_show_on_finishfalse".
                    AnalyticsTracker.trackRewardAd(adId, "reward_show_on_finish" + isFullView);
                    if (listener != null) {
                        listener.onFinish(isFullView);
                    }
                    // Reloads right after a finished show so the next showRewardAd can find a
                    // ready ad.
                    if (autoRetry) {
                        preloadRewardAd(adId);
                    }
                }

                @Override
                public void onError(String shownId, String errorMsg) {
                    Log.d("RewardAd", "showRewardAd onError");
                    AnalyticsTracker.trackRewardAd(adId, "reward_show_on_error");
                    if (listener != null) {
                        listener.onError();
                    }
                    if (autoRetry) {
                        preloadRewardAd(adId);
                    }
                }
            });

        }
    }

    public static void setListener(RewardAdListener rewardListener) {
        listener = rewardListener;
    }


}
