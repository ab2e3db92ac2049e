/*
 * Connects the shared rewarded-ad store to the RewardAdEngine contract for one configured ad unit
 * id. startLoad first checks that the SDK is initialized, and if not it reports an error, starts
 * init and fails. Otherwise it asks isReady, which either finds a cached ad or starts or continues
 * a load. Ads live in ToutiaoRewardManager keyed by codeId. This engine registers there so the
 * manager's callbacks can find it and pass load, start, finish and error events back to its slot.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.paz.log.LocalLog;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;

import mobi.melvono.nad.AdNetwork;
import mobi.melvono.nad.AdRecordChecker;

public class ToutiaoRewardLoader extends RewardAdEngine {
    private String codeId;


    public ToutiaoRewardLoader(Context context, AdConfig.AdConfigListener adConfig, AdRecordChecker.AdLoadListener loadCallback, AdRecordChecker.AdShowListener rewardAdCallback) {
        super(context, adConfig, loadCallback, rewardAdCallback);
        // The ad unit id is read once, and every store lookup here uses it and not slotId.
        // Different slot ids on this engine therefore share one stored ad.
        this.codeId = getSlotConfig().getAdUnitId();
    }

    @Override
    protected AdNetwork getAdType() {
        return AdNetwork.TOUTIAO_REWARD;
    }

    @Override
    public boolean startLoad(String slotId, int flow) {
        this.slotId = slotId;
        this.flow = flow;

        // With the SDK not initialized the load fails at once with a reported error, and init is
        // started so a later startLoad can pass this check.
        if(!ToutiaoRewardManager.getInstance().isInitialized()){

            if(getLoadCallback()!=null){
                getLoadCallback().onError(slotId,"dsp not init");
            }

            LocalLog.d("OperateAdByEngine"+" flow "+"dsp not init "+" slotId:"+slotId+" flow:"+flow);
            AdReporter.reportError(slotId, String.valueOf(flow), " dsp not init " + " dsp name:" + getAdType(), RewardLoadCallback.ACTION_LOAD.toString());
            ToutiaoRewardManager.getInstance().init();
            return false;
        }

        // A cached ad is reported right away. Otherwise isReady has started or continued a load,
        // and its completion reaches onLoaded through the manager's callback.
        if (isReady(slotId)) {
            onLoaded(codeId);
            return true;
        }
        return false;
    }

    /**
     * Starts a load when it returns false, unless the entry's ad object is in and its video still
     * caching. With no entry a new ad is put in; an entry without an ad object reloads in place.
     */
    @Override
    public boolean isReady(String slotId) {
        this.slotId = slotId;
        ToutiaoRewardAd ad = ToutiaoRewardManager.getInstance().getAd(codeId);
        if (ad == null) {
            LocalLog.d("toutiaoEngine isReady false, AdData == null");
            requestAd(slotId);
            return false;
        }

        if (ad.getRewardAd() == null) {
            LocalLog.d("toutiaoEngine isReady false, getAd() == null");
            ad.load();
            return false;
        }

        if (ad.isReady()) {
            LocalLog.d("toutiaoEngine isReady true, ad loaded");
            return true;
        }

        // The ad object is in and its video still caching: the running load goes on.
        LocalLog.d("toutiaoEngine isReady false, ad not loaded");
        return false;
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        ToutiaoRewardAd ad = ToutiaoRewardManager.getInstance().getAd(codeId);
        // With no ad object, show does nothing. Registering first lets the manager's start and
        // finish callbacks find this engine and its slotId.
        if (ad != null && ad.getRewardAd() != null) {
            ToutiaoRewardManager.getInstance().register(codeId, this);
            ad.getRewardAd().showRewardVideoAd(ActivityProvider.getActivity());
        }
    }

    private void requestAd(String slotId) {
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(getContext());
        // The native loader is built from the engine's context rather than an activity.
        TTAdNative ttan = ttAdManager.createAdNative(getContext());

        ToutiaoRewardAd ad = new ToutiaoRewardAd(ttan, codeId, slotId, ToutiaoRewardManager.getInstance().rewardCallback);
        // Only called with no entry for codeId, so the new ad is put in without a removal.
        ToutiaoRewardManager.getInstance().putAd(codeId, ad);

        // Registration happens only with a load callback present, matching the manager's onLoad,
        // which forwards only to such engines.
        if (getLoadCallback() != null) {
            ToutiaoRewardManager.getInstance().register(codeId, this);
        }

        AdReporter.reportAction(AdNetwork.TOUTIAO_REWARD.toString(), "load");
        ad.load();
    }

    @Override
    public void onLoaded(String id) {
        // Reports only once a slot id has been set by startLoad, isReady or show. The flow comes
        // from the last startLoad call.
        if (!TextUtils.isEmpty(slotId) && getLoadCallback() != null) {
            getLoadCallback().onLoad(slotId);
            AdReporter.reportLoaded(slotId, flow, AdNetwork.TOUTIAO_REWARD.toString(), id);

        }
    }
}
