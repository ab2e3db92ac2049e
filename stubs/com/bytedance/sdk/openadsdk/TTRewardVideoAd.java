// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): a reward test "video", shown in
// a dialog; closing it completes the video and grants the reward named in the request.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Dialog dialog = TestAd.show(activity, slot);
        if (listener != null) {
            dialog.findViewById(android.R.id.content).setOnClickListener(v -> listener.onAdVideoBarClick());
            dialog.setOnDismissListener(d -> {
                listener.onVideoComplete();
                listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                listener.onAdClose();
            });
            listener.onAdShow();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
