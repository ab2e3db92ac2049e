/*
 * Shows the result page after the neck popup. It plays a bundled Lottie animation and loads a
 * native ad into a container, building on BaseLayout's slot, layout and ad hooks. When the
 * animation ends, it schedules onClosed on the main thread after the config's end-of-result delay.
 * Analytics for the result and ad page are sent when it is attached to a window.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.paz.log.LocalLogTag;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.layout.BaseLayout;
import internal.monetization.neck.NeckModule;
import internal.monetization.report.ActionReporter;

import mobi.melvono.AdPopupConfig;
import mobi.melvono.ContextHolder;
import mobi.melvono.ResourceIds;
import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.NativeAd;

@LocalLogTag("NeckResultPage")
public class NeckResultPage extends BaseLayout {


    private LottieAnimationView lottieAnimationView;
    private FrameLayout adContainer;
    private Context mContext;

    private String adSlotId;
    /**
     * The end callback cancels the animation and posts onClosed on the main looper, delayed by
     * getEndOfResult. The NeckModule config is read at that moment, not at construction.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.cancel();
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClosed();
                        }
                    }, AdPopupConfig.AdPopupConfigAccessor.getEndOfResult(NeckModule.getConfig()));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public NeckResultPage(Context context) {
        this(context, null, false);
    }

    /**
     * With isSdk false the show is recorded here; the one-argument constructor always passes false
     * and a null unit id.
     */
    public NeckResultPage(Context context, String unitId, boolean isSdk) {
        super(context);
        adSlotId = unitId;
        if (!isSdk) {
            ActionReporter.recordShow(context, "Neck", "fn_neck");
        }
    }

    @Override
    public void initView() {
        ViewGroup root = (ViewGroup) inflate(getContext(), layoutId(), null);
        addView(root, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        init(root);
    }

    @Override
    protected void init(View parent) {
        // mContext comes from ContextHolder rather than from getContext().
        mContext = ContextHolder.getContext();
        lottieAnimationView = (LottieAnimationView) find(parent, ResourceIds.ViewIds.monsdk_neck_animation_view);

        // Every font family the animation asks for is served as the default typeface.
        lottieAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
            @Override
            public Typeface fetchFont(String fontFamily) {
                return Typeface.DEFAULT;
            }
        });
        lottieAnimationView.setAnimation("neck.json");
        lottieAnimationView.setImageAssetsFolder("neckimages");

        lottieAnimationView.playAnimation();

        // The listener is added just after playback starts; its end callback drives the delayed
        // close.
        lottieAnimationView.addAnimatorListener(animatorListener);

        adContainer = (FrameLayout) find(parent, ResourceIds.ViewIds.monsdk_neck_result_ad_container);
        loadAd(adContainer);
    }

    @Override
    protected int layoutId() {
        return ResourceIds.LayoutIds.monsdk_neck_layout_result_page;
    }

    @Override
    protected String slotId() {
        // A null or empty unit id falls back to the fixed slot "11001".
        if (!TextUtils.isEmpty(adSlotId)) {
            return adSlotId;
        }
        return "11001";
    }

    @Override
    protected int adLayoutId() {
        return ResourceIds.LayoutIds.monsdk_neck_layout_result_ad;
    }


    @Override
    protected void adLoaded(NativeAd ad) {
        super.adLoaded(ad);
    }

    @Override
    protected void adClicked() {
        super.adClicked();
    }

    @Override
    protected String functionName() {
        return "fn_neck";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both calls use slotId(), so they report the passed unit id or the fallback slot.
        AnalyticsTracker.trackResultShown("neck_result", slotId());
        AnalyticsTracker.trackAdPage("NeckResultPage", slotId(), null);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void adError(AdError2 error) {
        super.adError(error);
    }
}
