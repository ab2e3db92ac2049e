package com.evdador.toutiao;

import android.view.View;

import com.baidu.mobads.interfaces.IXAdContainer;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.baidu.mobads.interfaces.feeds.IXAdFeedsRequestParameters;
import com.baidu.mobads.utils.XAdSDKFoundationFacade;

/**
 * A feed ad of the Baidu producer, with the loader and request that brought it. Its view and
 * clicks go back to the producer through the loader.
 */
class FeedAdInstance implements FeedAdData {
    private final IXAdInstanceInfo info;
    private final FeedAdLoader loader;
    private final IXAdFeedsRequestParameters params;
    private boolean downloadable = true;

    FeedAdInstance(IXAdInstanceInfo info, FeedAdLoader loader, IXAdFeedsRequestParameters params, IXAdContainer container) {
        this.info = info;
        this.loader = loader;
        this.params = params;
    }

    /**
     * false for an app that is installed already: the ad then no longer offers its download.
     */
    void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getImageUrl() {
        return info.getMainPictureUrl();
    }

    @Override
    public String getIconUrl() {
        return info.getIconUrl();
    }

    /**
     * The feed ads carry no separate logo image.
     */
    @Override
    public String getLogoUrl() {
        return null;
    }

    @Override
    public boolean isDownloadApp() {
        return downloadable && info.getActionType() == XAdSDKFoundationFacade.getInstance().getAdConstants().getActTypeDownload();
    }

    @Override
    public void registerView(View view) {
        loader.bindAdView(view, info, params);
    }

    @Override
    public void onAdClicked(View view) {
        loader.onAdClick(view.getContext(), info, params);
    }
}
