/*
 * Turns a network-type string into an ad engine; only the string form of AdNetwork.TOUTIAO_REWARD
 * is recognised, so callers must handle a null result.
 */
package com.evdador.toutiao;

import android.content.Context;

import com.evdador.toutiao.AdConfig.AdConfigListener;
import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdRecordChecker.AdLoadListener;
import mobi.melvono.nad.AdRecordChecker.AdShowListener;

public class AdEngineFactory {
    public static AdEngine2 createEngine(Context context, String networkType, AdConfigListener listener, AdLoadListener adLoadListener, AdShowListener adDisplayer) {
        // equals is called on the constant's string, so a null networkType is not an error and
        // simply falls through to null.
        if (AdNetwork.TOUTIAO_REWARD.toString().equals(networkType)) {
            // All four arguments go straight to the ToutiaoRewardLoader constructor.
            return new ToutiaoRewardLoader(context, listener, adLoadListener, adDisplayer);
        }

        return null;
    }
}
