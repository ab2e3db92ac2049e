/*
 * Shows a full-window overlay whose control bar slides up, plays a Lottie animation while its
 * background color fades, then shrinks that animation toward the top-left and reveals a native ad
 * or a placeholder image. The constructor inflates the layout, starts the slide-in and, once
 * enough earlier showings are recorded in shared preferences, starts an ad load that runs
 * alongside the animations. When the Lottie animation ends, isAdLoaded picks showAdAnim or
 * adNotReady. In the placeholder path, readyShowAd and isAdLoaded let whichever finishes second,
 * the placeholder animation or the ad load, run showAdResultLast. close() removes the view through
 * the WindowManager, but only after allowClose is set.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.SharedPrefHelper;
import internal.monetization.protecteye.ProtectEyeManager;
import internal.monetization.protecteye.ProtectEyeModule;

import mobi.melvono.ResourceIds;
import mobi.melvono.ScreenAdConfig;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

@LocalLogTag("ProtectContralCloseView")
public class ProtectContralCloseView extends RelativeLayout {
    private Context mContext;
    private WindowManager mWindowManager;
    private View outSide;
    private RelativeLayout contralView;
    private LottieAnimationView lottieView;
    private TextView textView;
    private RelativeLayout adPad;
    private FrameLayout adContainer;
    private ImageView adDefault;

    private Handler mHandler;

    /**
     * Passed into every analytics parameter set built here. No method in this class assigns it, so
     * it stays null unless set from outside before the events fire.
     */
    public String attachWindowSessionStr = null;
    /**
     * Gates close(). It turns true when the Lottie animation ends or when the ad load fails, so
     * the outside tap and the ad-click close do nothing before that.
     */
    private boolean allowClose = false;
    /**
     * Set only at the end of the placeholder animation in adNotReady. A later onAdLoaded uses it
     * to swap the placeholder for the ad.
     */
    private boolean readyShowAd = false;
    /**
     * Read when the Lottie animation ends and when the placeholder animation ends, to choose
     * between the ad and placeholder paths.
     */
    private boolean isAdLoaded = false;

    public ProtectContralCloseView(Context context) {
        super(context);
        // The no-argument Handler binds to the constructing thread's Looper, so the view must be
        // built on a looper thread such as the UI thread. It only delays the second animation
        // stages by 100 ms.
        mHandler = new Handler();
        initView(context);
    }

    public ProtectContralCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout, which the findViewById calls below depend on.
        LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.monsdk_protecteye_contral_close, this);

        outSide = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_outside);
        contralView = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_main);
        lottieView = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_lottie);
        textView = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_text);

        adPad = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_ad_pad);
        adContainer = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_ad_container);
        adDefault = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_close_ad_default);

        // Tapping the area around the bar dismisses the overlay, subject to the allowClose gate in
        // close().
        outSide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The slide-in starts before the ad request, so loading overlaps the whole intro
        // animation.
        startAnim();

        // The count is read here, before onAttachedToWindow increments it, so it reflects earlier
        // attachments only.
        Integer acc = SharedPrefHelper.getInstance().get(mContext, "pref_protecteye", "first_show_count", 0);
        Integer defCloseCount = ScreenAdConfig.ScreenAdConfigAccessor.getFirstShowAdCount(ProtectEyeModule.getConfig());
        // For example, with a configured count of 2, views built while the stored count is 0 or 1
        // skip the load and stay on the placeholder path. A view built when it is 2 or more
        // requests an ad.
        if (acc >= defCloseCount) {
            loadAd();
        }
    }

    /**
     * 弹开控制条
     */
    private void startAnim() {
        // The same LayoutParams object is changed every frame and reapplied, because
        // setLayoutParams is what triggers the relayout.
        final RelativeLayout.LayoutParams params = (LayoutParams) contralView.getLayoutParams();
        // Animates bottomMargin from -300dp to 0, which moves the bar up from 300dp past its
        // resting position. At density 2, dp2px(-300) gives -599.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(
                dp2px(-300),
                0
        );

        valueAnimator.setDuration(450);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                params.bottomMargin = val;
                contralView.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The main Lottie animation starts only after the bar has fully arrived.
                initAnim();
            }
        });
        valueAnimator.start();
    }

    /**
     * 初始化主动画
     */
    private void initAnim() {
        lottieView.setAnimation("protecteye_off.json");
        lottieView.setImageAssetsFolder("protecteye_off_img/");
        // Playback stops at 92% of the composition, and its end event fires there.
        lottieView.setMaxProgress(0.92f);
        lottieView.setSpeed(0.8f);

        ValueAnimator anim;
        // ValueAnimator.ofArgb exists only from API 21, so older devices interpolate the color
        // through TextArgbEvaluator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            anim = ValueAnimator.ofObject(new TextArgbEvaluator(),
                    Color.parseColor("#fdd130"), Color.parseColor("#9baeff"));
        } else {
            anim = ValueAnimator.ofArgb(Color.parseColor("#fdd130"), Color.parseColor("#9baeff"));
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = (int) valueAnimator.getAnimatedValue();
                contralView.setBackgroundColor(color);
            }
        });
        anim.setDuration(2800);
        // Copied to a final local so the anonymous Lottie listener can start it.
        final ValueAnimator bgAnimator = anim;

        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The 2800 ms color fade starts together with the Lottie playback, not when it is
                // set up.
                bgAnimator.start();
                ProtectEyeManager.getInstance(mContext).hideCover();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // From here the overlay can be dismissed. The branch below picks the ad layout if
                // the load already succeeded, otherwise the placeholder layout.
                allowClose = true;
                if (isAdLoaded) {
                    showAdAnim();
                } else {
                    adNotReady();
                }
            }
        });
        lottieView.playAnimation();
    }

    private void adNotReady() {
        float scale = 0.37f;

        final AnimatorSet animatorSet1 = new AnimatorSet();
        // Scaling around the center keeps the shrunken animation centered on its old spot before
        // the translation moves it.
        lottieView.setPivotX(lottieView.getWidth() / 2f);
        lottieView.setPivotY(lottieView.getHeight() / 2f);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(lottieView, "scaleX", 1f, scale);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(lottieView, "scaleY", 1f, scale);
        animatorSet1.setInterpolator(new LinearInterpolator());
        animatorSet1.setDuration(240);
        animatorSet1.playTogether(animScaleX, animScaleY);

        final AnimatorSet animatorSet2 = new AnimatorSet();
        // With left 100 and width 300, baseMargeX is 100 + 99 = 199. After scaling to 0.37 about
        // the center, the left edge sits at 100 + 300*0.315 ≈ 194.5, so translating by -199 puts
        // it near the parent's left edge. The Y value works the same way from the top.
        int baseMargeY = (int) (lottieView.getTop() + lottieView.getHeight() * 0.33f);
        int baseMargeX = (int) (lottieView.getLeft() + lottieView.getWidth() * 0.33f);
        ObjectAnimator animatorGifX = ObjectAnimator.ofFloat(lottieView, "translationX", 0, -baseMargeX);
        ObjectAnimator animatorGifY = ObjectAnimator.ofFloat(lottieView, "translationY", 0, -baseMargeY);
        ObjectAnimator animatorTextAlpha = ObjectAnimator.ofFloat(textView, "alpha", 0, 1);
        // The placeholder image fades in where the ad would appear.
        ObjectAnimator animatorAdAlpha = ObjectAnimator.ofFloat(adDefault, "alpha", 0, 1);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the placeholder as settled. If the ad already arrived during this
                // animation, the swap runs now, since onAdLoaded saw readyShowAd still false.
                readyShowAd = true;
                if (isAdLoaded) {
                    showAdResultLast();
                }
            }
        });
        animatorSet2.setDuration(300);
        animatorSet2.playTogether(animatorGifX, animatorGifY, animatorTextAlpha, animatorAdAlpha);

        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Adds a 100 ms pause between the shrink and the move into the corner.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet2.start();
                    }
                }, 100);
            }
        });

        animatorSet1.start();
    }

    /**
     * 展示广告返回的结果
     */
    private void showAdResultLast() {
        AnimatorSet animSet = new AnimatorSet();
        // The placeholder fades out while moving up 100dp, as the ad panel rises from -240dp below
        // into place.
        ObjectAnimator animatorAdAlpha = ObjectAnimator.ofFloat(adDefault, "alpha", 1, 0);
        ObjectAnimator animatorAdY = ObjectAnimator.ofFloat(adDefault, "translationY", 0, -dp2px(100));

        final RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) adPad.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dp2px(-240),
                0
        );
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                params.bottomMargin = val;
                adPad.setLayoutParams(params);
            }
        });

        // An AnimatorSet's duration and interpolator override those of each child, so all three
        // parts run for 450 ms with deceleration.
        animSet.setDuration(450);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(animatorAdAlpha, animatorAdY, valueAnimator);
        animSet.start();
    }

    /**
     * 广告资源准备好的动画
     */
    private void showAdAnim() {
        // Same shrink-then-move sequence as adNotReady, but the second stage slides the already
        // filled ad panel in directly instead of fading in the placeholder. readyShowAd is not set
        // on this path.
        float scale = 0.37f;
        final AnimatorSet animatorSet1 = new AnimatorSet();
        lottieView.setPivotX(lottieView.getWidth() / 2f);
        lottieView.setPivotY(lottieView.getHeight() / 2f);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(lottieView, "scaleX", 1f, scale);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(lottieView, "scaleY", 1f, scale);
        animatorSet1.setInterpolator(new LinearInterpolator());
        animatorSet1.setDuration(240);
        animatorSet1.playTogether(animScaleX, animScaleY);

        final AnimatorSet animatorSet2 = new AnimatorSet();
        int baseMargeY = (int) (lottieView.getTop() + lottieView.getHeight() * 0.33f);
        int baseMargeX = (int) (lottieView.getLeft() + lottieView.getWidth() * 0.33f);
        ObjectAnimator animatorGifX = ObjectAnimator.ofFloat(lottieView, "translationX", 0, -baseMargeX);
        ObjectAnimator animatorGifY = ObjectAnimator.ofFloat(lottieView, "translationY", 0, -baseMargeY);
        ObjectAnimator animatorTextAlpha = ObjectAnimator.ofFloat(textView, "alpha", 0, 1);
        final RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) adPad.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dp2px(-240),
                0
        );
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                params.bottomMargin = val;
                adPad.setLayoutParams(params);
            }
        });
        animatorSet2.setDuration(300);
        animatorSet2.playTogether(animatorGifX, animatorGifY, animatorTextAlpha, valueAnimator);

        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet2.start();
                    }
                }, 100);
            }
        });

        animatorSet1.start();
    }

    private void loadAd() {
        final NativeAdLoader.AdLoadListener adLoadListener = new NativeAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                AnalyticsTracker.trackAdEvent("success", "10111", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
                // The ad view is placed into the container before the flag is set, so whichever
                // animation reads isAdLoaded later finds content already there.
                nativeAd.showIn(adContainer);
                isAdLoaded = true;
                // Only swaps immediately if the placeholder animation has already finished.
                // Otherwise that animation's end listener does it.
                if (readyShowAd) {
                    showAdResultLast();
                }
            }

            @Override
            public void onError(AdError adError) {
                LocalLog.d("loadAd onError: " + adError.getMessage());
                AnalyticsTracker.trackAdEvent("error", "10111", AnalyticsTracker.buildParams(attachWindowSessionStr, adError.getMessage(), null));
                isAdLoaded = false;
                // A failed load also unlocks closing, even if the Lottie animation is still
                // running.
                allowClose = true;
            }

            @Override
            public void onAdClicked() {
                //点击
                AnalyticsTracker.trackAdEvent("click", "10111", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
                // Clicking the ad also dismisses the overlay, still subject to the allowClose
                // gate.
                close();
            }
        };

        AnalyticsTracker.trackAdEvent("start", "10111", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
        Context context = getContext();
        NativeAdLoader nativeAdLoader = new NativeAdLoader(context,
                "10111",
                ResourceIds.LayoutIds.monsdk_protecteye_ad_area);
        nativeAdLoader.setAdLoadListener(adLoadListener);
        // Requests a single ad, inflated into the ad-area layout passed to the loader.
        nativeAdLoader.loadAd(1);
    }

    public void close() {
        // Before the Lottie animation ends, or before a load error, dismissal requests are
        // ignored, not queued.
        if (!allowClose) {
            return;
        }
        try {
            // The manager's showing flag is cleared before removal, so it is already false even if
            // removeView throws, for example when the view is not attached through this
            // WindowManager.
            ProtectEyeManager.getInstance(mContext).isCloseViewShowing = false;
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AnalyticsTracker.trackViewAttached(getClass().getSimpleName(),"10111", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
        // Each attachment adds one to the persisted count that later constructors compare against
        // the configured first-show threshold. The zero case writes 1 through put; other values go
        // through an edit with apply.
        Integer acc = SharedPrefHelper.getInstance().get(mContext, "pref_protecteye", "first_show_count", 0);
        if (acc == 0) {
            SharedPrefHelper.getInstance().put(mContext, "pref_protecteye", "first_show_count", 1);
        } else {
            SharedPrefHelper.getInstance().edit(mContext, "pref_protecteye").put("first_show_count", acc + 1).apply();
        }

        LocalLog.d("onAttachedToWindow");
        AnalyticsTracker.trackShow("ProtectContralCloseView");
        AnalyticsTracker.trackAggregate("ProtectContralCloseView", "10111", null); //聚合统计
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AnalyticsTracker.trackViewDetached(getClass().getSimpleName(),"10111", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));

        LocalLog.d("onDetachedFromWindow");
    }

    /**
     * Interpolates each 8-bit channel (alpha, red, green, blue) linearly and repacks them into one
     * ARGB int.
     */
    private class TextArgbEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;

            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;

            // At fraction 0.5, a channel going from 0x10 to 0x30 gives 0x10 + (int)(0x20 * 0.5) =
            // 0x20. The cast truncates each step, and every channel stays within 0–255 because it
            // lies between its endpoints.
            return (startA + (int) ((endA - startA) * fraction)) << 24 |
                    (startR + (int) ((endR - startR) * fraction)) << 16 |
                    (startG + (int) ((endG - startG) * fraction)) << 8 |
                    (startB + (int) (fraction * (endB - startB)));
        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before the int
     * cast. For positive values that rounds to nearest, so 100dp at density 1.5 gives 150. For
     * negative values the cast truncates toward zero, so -300dp at density 2 gives -599.
     */
    private int dp2px(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

}
