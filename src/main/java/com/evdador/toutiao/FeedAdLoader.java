/*
 * Requests feed ads for one slot from the producer and turns the results into FeedAdData for a
 * FeedAdListener. requestAd stamps the slot id on the parameters, attaches a new AdEventHandler
 * for the AdStarted and AdError events, then starts the request. On either event the handler
 * removes the producer's listeners, filters the returned items, and hands success or failure to a
 * task given to the SDK's common utils. The protected bind, click and report methods forward to
 * the same producer, which every ad built here reaches through the loader reference.
 */
package com.evdador.toutiao;

import android.content.Context;
import android.view.View;

import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.baidu.mobads.interfaces.feeds.IXAdFeedsRequestParameters;
import com.baidu.mobads.interfaces.utils.IXAdConstants;
import com.baidu.mobads.openad.interfaces.event.IOAdEvent;
import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;
import com.baidu.mobads.utils.XAdSDKFoundationFacade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * baidu adLoader
 */

public class FeedAdLoader {

    private final String adSlotId;

    /**
     * Shared by all requests and by each FeedAdInstance built from their results; a caller can
     * supply it through the four-argument constructor.
     */
    private com.baidu.mobads.production.c.c_2 adProducer;

    private final Context adContext;

    /**
     * Package-private so posted tasks such as FeedAdFailTask can read it. When it is null, events
     * still detach the listeners, but nothing is built or delivered.
     */
    FeedAdListener listener;

    public FeedAdLoader(Context context, String adSlotId, FeedAdListener currentAdListener) {
        // Convenience constructor that builds a producer for the same context and slot.
        this(context, adSlotId, currentAdListener, new com.baidu.mobads.production.c.c_2(context, adSlotId));
    }

    public FeedAdLoader(Context context, String adSlotId, FeedAdListener currentAdListener,
                        com.baidu.mobads.production.c.c_2 adProducer) {
        this.adContext = context;
        // The SDK facade gets the application context rather than the context passed in.
        XAdSDKFoundationFacade.getInstance().initializeApplicationContext(context.getApplicationContext());
        this.adSlotId = adSlotId;
        this.listener = currentAdListener;
        com.baidu.mobads.g.q.a(context).a();
        this.adProducer = adProducer;
    }

    public void requestAd(AdRequestParams requestParameters) {
        // build default ad request parameters if not provided by caller
        if (requestParameters == null) {
            requestParameters = new AdRequestParams.AdRequestParamsBuilder().build();
        }
        // The loader's slot id always overwrites the one in the parameters, including in an object
        // the caller supplied, which is changed in place.
        requestParameters.adSlotId = adSlotId;
        // Each request gets its own handler, which keeps these parameters so the ads it builds
        // carry the request that produced them.
        AdEventHandler adEventHandler = new AdEventHandler(requestParameters);
        adProducer.addEventListener("AdStarted", adEventHandler);
        adProducer.addEventListener("AdError", adEventHandler);
        // Both listeners are attached before the request is issued, so neither event can fire
        // before a handler is in place.
        adProducer.a(requestParameters);
        adProducer.request();
    }


    /**
     * This method and the ones below pass their arguments straight to the matching overload of the
     * shared producer, with no checks added.
     */
    protected void bindAdView(final View adContainer, IXAdInstanceInfo adItem,
                              IXAdFeedsRequestParameters requestParameters) {
        adProducer.a(adContainer, adItem, requestParameters);
    }

    protected void bindAdViewAt(View adContainer, IXAdInstanceInfo adItem, final int adIndex,
                                IXAdFeedsRequestParameters requestParameters) {
        adProducer.a(adContainer, adItem, adIndex, requestParameters);
    }

    protected void onAdClick(Context context, IXAdInstanceInfo adItem,
                             IXAdFeedsRequestParameters requestParameters) {
        adProducer.b(context, adItem, requestParameters);
    }

    protected void showAdPopup(Context context, int clickId, int eventType,
                               IXAdInstanceInfo adItem) {
        adProducer.a(context, clickId, eventType, adItem);
    }

    protected void reportAdShow(Context context, IXAdInstanceInfo adItem,
                                IXAdFeedsRequestParameters requestParameters) {
        adProducer.c(context, adItem, requestParameters);
    }

    protected void reportAdDisplay(Context context, int playTime, IXAdInstanceInfo adItem,
                                   IXAdFeedsRequestParameters requestParameters) {
        adProducer.a(context, playTime, adItem, requestParameters);
    }

    protected void reportAdClose(Context context, IXAdInstanceInfo adItem,
                                 IXAdFeedsRequestParameters requestParameters) {
        adProducer.d(context, adItem, requestParameters);
    }

    protected void reportAdDismiss(Context context, int playTime, IXAdInstanceInfo adItem,
                                   IXAdFeedsRequestParameters requestParameters) {
        adProducer.b(context, playTime, adItem, requestParameters);
    }

    class AdEventHandler implements IOAdEventListener {
        // the owning loader, reached by the tasks posted from this handler
        final FeedAdLoader adLoader = FeedAdLoader.this;

        /**
         * The originating request's parameters, passed into every FeedAdInstance built from its
         * results.
         */
        private IXAdFeedsRequestParameters params;

        public AdEventHandler(IXAdFeedsRequestParameters params) {
            this.params = params;
        }


        @Override
        public void run(IOAdEvent event) {
            if ("AdStarted".equals(event.getType())) { // success to get NewsFeed ad item
                // Listeners are removed before the null check on listener, so the producer is
                // detached even when nobody is waiting for results.
                adProducer.removeAllListeners();
                if (listener != null) {
                    List<FeedAdData> resultAds = new ArrayList<FeedAdData>();
                    // Package names already seen in this batch; only the first download ad for
                    // each app is kept.
                    HashSet<String> appList = new HashSet<>();
                    IXAdConstants adConst = XAdSDKFoundationFacade.getInstance().getAdConstants();
                    // The size and the items are read from adProducer.q() on every pass, and each
                    // item is cast to IXAdInstanceInfo.
                    for (int i = 0; i < adProducer.q().size(); i++) {
                        IXAdInstanceInfo adItem = (IXAdInstanceInfo) adProducer.q().get(i);
                        boolean needDrop = false;
                        boolean needNotClick = false;
                        final String pkg = adItem.getAppPackageName();
                        // Only download-type ads are filtered. One whose package is null, empty,
                        // the literal "null" or already seen is dropped. Otherwise the package is
                        // recorded, and if that app is already installed the ad is kept but marked
                        // not downloadable. Example: download ads for packages a, a and b, where b
                        // is installed, give two ads: the second a is dropped and b is not
                        // downloadable.
                        if (adItem.getActionType() == adConst.getActTypeDownload()) {
                            if ((pkg == null) || pkg.equals("") || pkg.equals("null") || (appList.contains(pkg))) {
                                needDrop = true;
                            } else {
                                appList.add(pkg);
                                if (XAdSDKFoundationFacade.getInstance().getPackageUtils().isInstalled(adContext, pkg)) {
                                    needNotClick = true;
                                }
                            }
                        }

                        if (!needDrop) {
                            FeedAdInstance ad = new FeedAdInstance(adItem, FeedAdLoader.this, params,
                                    adProducer.getCurrentXAdContainer());
                            if (needNotClick) {
                                ad.setDownloadable(false);
                            }
                            resultAds.add(ad);
                        }
                    }
                    // The whole filtered list goes out at once through AdSuccessTask, and it can
                    // be empty if every item was dropped.
                    XAdSDKFoundationFacade.getInstance().getCommonUtils().a(new AdSuccessTask(this, resultAds));
                }
            }

            // This is checked separately from the success branch; since an event has a single
            // type, at most one of the two runs.
            if ("AdError".equals(event.getType())) { // failed to get NewsFeed ad item
                adProducer.removeAllListeners();
                String message = (String) event.getData().get("message");
                if (listener != null) {
                    // Failure goes out through FeedAdFailTask, which reads listener only when it
                    // runs.
                    XAdSDKFoundationFacade.getInstance().getCommonUtils().a(new FeedAdFailTask(this));
                }
            }
        }

    }

    /**
     * Receives one request's outcome: onSuccess with the filtered ads, or onFail with an error
     * code.
     */
    public interface FeedAdListener {

        void onSuccess(List<FeedAdData> result);

        void onFail(AdErrorCode errorCode);
    }

}
