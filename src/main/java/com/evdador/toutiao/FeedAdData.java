package com.evdador.toutiao;

import android.view.View;

/**
 * One loaded Baidu feed ad as the ad view factory draws it.
 */
public interface FeedAdData {
    String getTitle();

    String getDescription();

    String getImageUrl();

    String getIconUrl();

    String getLogoUrl();

    boolean isDownloadApp();

    void registerView(View view);

    void onAdClicked(View view);
}
