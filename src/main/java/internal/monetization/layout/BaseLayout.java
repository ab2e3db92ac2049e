package internal.monetization.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import internal.monetization.AnalyticsTracker;
import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

/**
 * A result page: its layout, built by initView (the host calls it once the page is set up), and a
 * native ad of its slot shown in the container given to loadAd.
 */
public abstract class BaseLayout extends FrameLayout {
    private ViewGroup adContainer;

    public BaseLayout(Context context) {
        super(context);
    }

    public void initView() {
        View root = inflate(getContext(), layoutId(), null);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        init(root);
    }

    protected abstract void init(View parent);

    protected abstract int layoutId();

    protected abstract String slotId();

    protected abstract int adLayoutId();

    protected String functionName() {
        return null;
    }

    protected View find(View parent, int id) {
        return parent.findViewById(id);
    }

    protected void loadAd(ViewGroup container) {
        adContainer = container;
        NativeAdLoader loader = new NativeAdLoader(getContext(), slotId(), adLayoutId());
        loader.setAdLoadListener(new NativeAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                adLoaded(nativeAd);
            }

            @Override
            public void onAdClicked() {
                adClicked();
            }

            @Override
            public void onError(AdError2 error) {
                adError(error);
            }
        });
        loader.loadAd(1);
    }

    /**
     * Ends the page: finishes the activity that hosts it.
     */
    protected void onClosed() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    protected void adLoaded(NativeAd ad) {
        AnalyticsTracker.trackAd("result_page", "loaded", slotId());
        ad.showIn(adContainer);
    }

    protected void adClicked() {
        AnalyticsTracker.trackAd("result_page", "clicked", slotId());
    }

    protected void adError(AdError2 error) {
        AnalyticsTracker.trackAd("result_page", "error", slotId(), error.getMessage());
    }
}
