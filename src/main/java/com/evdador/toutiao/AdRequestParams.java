/*
 * Holds the slot id and ad count of one Baidu feed request. The builder sets the count, and build
 * returns its single instance.
 */
package com.evdador.toutiao;

import com.baidu.mobads.interfaces.feeds.IXAdFeedsRequestParameters;

/**
 * The parameters of one Baidu feed request.
 */
public class AdRequestParams implements IXAdFeedsRequestParameters {
    public String adSlotId;
    /**
     * One ad unless the builder sets another count.
     */
    private int adCount = 1;

    public static class AdRequestParamsBuilder {
        private final AdRequestParams params = new AdRequestParams();

        public AdRequestParamsBuilder setAdCount(int adCount) {
            params.adCount = adCount;
            return this;
        }

        public AdRequestParams build() {
            return params;
        }
    }
}
