// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): the request of one ad load.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    boolean supportDeepLink;
    int imageWidth;
    int imageHeight;
    int adCount = 1;
    int orientation;
    String rewardName;
    int rewardAmount;
    String userId;

    @Override
    public String toString() {
        return "AdSlot{codeId=" + codeId + ", image=" + imageWidth + "x" + imageHeight + ", adCount=" + adCount
                + ", orientation=" + orientation + ", reward=" + rewardName + " x" + rewardAmount + ", userId=" + userId + "}";
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        /**
         * Returns the builder's one slot, so setter calls made after build() also change any slot
         * already built; the SDK's build() makes a new AdSlot each time.
         */
        public AdSlot build() {
            return slot;
        }
    }
}
