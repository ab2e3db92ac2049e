/*
 * Carries one rewarded-video ad through loading and playback. load() requests it, the load
 * listener stores the ad object and attaches the interaction listener, and the cached callback
 * marks it ready and reports onLoad. During playback the interaction listener reports start when
 * the ad shows, records the reward verdict and reports finish with that verdict on close. Every
 * outward event goes to the RewardListener given at construction, keyed by codeId.
 */
package com.evdador.toutiao;

import android.paz.log.LocalLog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class ToutiaoRewardAd {
    private TTRewardVideoAd rewardAd;
    private TTAdNative adNative;
    /**
     * rewardCached is only ever set to true, so one object covers a single load-and-show cycle
     * before the manager drops it.
     */
    private boolean rewardCached;
    private boolean rewarded;
    private String codeId;
    private String slotId;
    private RewardListener listener;


    public ToutiaoRewardAd(TTAdNative adNative, String codeId, String slotId, RewardListener listener) {
        this.adNative = adNative;
        this.codeId = codeId;
        this.slotId = slotId;
        this.listener = listener;
    }

    /**
     * Results arrive on rewardLoadListener. load can run again on the same object, as
     * ToutiaoRewardLoader does when no ad object has arrived yet.
     */
    public void load() {
        adNative.loadRewardVideoAd(buildSlot(codeId), rewardLoadListener);
    }

    private TTAdNative.RewardVideoAdListener rewardLoadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
            LocalLog.d("TTReward, onError, code: " + i + ", msg: " + s);
            listener.onError(codeId, s);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            LocalLog.d("TTReward, onRewardVideoAdLoad");
            // The ad object arrives before its video is cached, so isReady stays false until
            // onRewardVideoCached sets rewardCached.
            rewardAd = ttRewardVideoAd;
            rewardAd.setRewardAdInteractionListener(rewardInteractionListener);
        }

        @Override
        public void onRewardVideoCached() {
            LocalLog.d("TTReward, onRewardVideoCached");
            rewardCached = true;
            listener.onLoad(codeId);
        }
    };


    public TTRewardVideoAd getRewardAd() {
        return rewardAd;
    }

    /**
     * True only once the ad object has arrived and its video is cached.
     */
    public boolean isReady() {
        return rewardAd != null && rewardCached;
    }

    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        @Override
        public void onAdShow() {
            LocalLog.d("TTReward, onAdShow");
            listener.onStart(codeId);
        }

        @Override
        public void onAdVideoBarClick() {
            LocalLog.d("TTReward, onAdVideoBarClick");
        }

        @Override
        public void onAdClose() {
            LocalLog.d("TTReward, onAdClose");
            // Passes the verdict from the last onRewardVerify, or false if none came before the
            // close.
            listener.onFinish(codeId, rewarded);
        }

        @Override
        public void onVideoComplete() {
            LocalLog.d("TTReward, onVideoComplete");
        }

        @Override
        public void onVideoError() {
            LocalLog.d("TTReward, onVideoError");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            LocalLog.d("TTReward, onRewardVerify, isReward: " + rewardVerify);
            rewarded = rewardVerify;
        }
    };

    /**
     * Shared slot settings: a reward of 1 named gold, a fixed user id string, setOrientation(1)
     * and the same 1080 by 1920 accepted size as the other loaders.
     */
    public static AdSlot buildSlot(String codeId) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("gold")
                .setRewardAmount(1)
                .setUserID("userId")
                .setOrientation(1)
                .build();
    }

    /**
     * Events are keyed by codeId. ToutiaoRewardLoader passes in
     * ToutiaoRewardManager.rewardCallback as the implementation.
     */
    public interface RewardListener {

        void onLoad(String codeId);

        void onError(String codeId, String msg);

        void onFinish(String codeId, boolean rewarded);

        void onStart(String codeId);
    }

}
