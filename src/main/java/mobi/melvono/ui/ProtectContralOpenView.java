/*
 * Shows a window-manager overlay panel that walks the user through switching on an eye-protection
 * cover and can also show a native ad. Construction inflates the layout, slides the panel up, and
 * requests an ad once a persisted show counter reaches its configured threshold. Tapping the wave
 * button runs startMainAnim, which centres and enlarges the Lottie view and then plays it. At
 * progress 0.50, whenLottieLoadHalf shows the cover and fades in the toggle. When playback ends,
 * either showAdResult or adNotReady lays out the final state. The isAdLoaded and readyShowAd flags
 * let an ad that arrives after the animations still slide in through showAdResultLast.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.SharedPrefHelper;
import internal.monetization.protecteye.ProtectEyeManager;
import internal.monetization.protecteye.ProtectEyeModule;
import internal.monetization.report.ActionReporter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mobi.melvono.ScreenAdConfig;
import mobi.melvono.ResourceIds;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

@LocalLogTag("ProtectContralOpenView")
public class ProtectContralOpenView extends RelativeLayout {
    /**
     * Taken from the context; close() removes this view through it, so the view must have been
     * added through the same service.
     */
    private WindowManager mWindowManager;

    private RelativeLayout adPad;
    private FrameLayout adContainer;
    private View outSide;
    private RelativeLayout contralView;
    private LinearLayout contralGuideLinear;
    private AppCompatImageView arrowView;
    private WaveButtonView turnOn;
    private LottieAnimationView lottieView;
    private LinearLayout textLinear;
    private TextView textView;
    private ImageView cloud1;
    private ImageView cloud2;
    private ToggleButton toggleButton;
    private ImageView adDefault;
    /**
     * Pulses the arrow's tint between two colours, reversing every 1200 ms forever; it starts
     * after the slide-in ends and again on reattach, and is cancelled on detach.
     */
    ValueAnimator colorAnimator;

    /**
     * Centre offset for the Lottie view, computed in startMainAnim; the result animations get it
     * as parameters, and some methods have locals with the same names.
     */
    private int translX,translY;

    private Context mContext;
    /**
     * Session string put into every analytics params bundle; it stays null unless a caller assigns
     * it before the events fire.
     */
    public String attachWindowSessionStr = null;

    /**
     * Becomes true only when the slide-in animation finishes, so outside taps or ad clicks before
     * then leave the view in place.
     */
    private boolean allowClose = false;
    /**
     * Set when the placeholder animation finishes; it tells a late onAdLoaded that it must slide
     * the ad in itself.
     */
    private boolean readyShowAd = false;
    /**
     * Written by the ad loader callbacks and read when Lottie playback ends to choose the result
     * animation.
     */
    private boolean isAdLoaded = false;

    public ProtectContralOpenView(Context context) {
        super(context);
        initView(context);
    }

    public ProtectContralOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Shared by both constructors; colorAnimator must be created before startInitAnim, because
     * that method's end listener starts it.
     */
    private void initView(Context context){
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Records a show on every construction, separately from the attach-time tracking.
        ActionReporter.recordShow(context, "protecteye", "fn_protecteye");

        LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.monsdk_protecteye_contral_open,this);

        adPad = (RelativeLayout) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_ad_pad);
        adContainer = (FrameLayout) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_ad_container);

        outSide = findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_outside);
        contralView = (RelativeLayout) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_main);
        contralGuideLinear = (LinearLayout) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_guide);
        arrowView = (AppCompatImageView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_arrow);
        turnOn = (WaveButtonView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_turn_on);
        lottieView = (LottieAnimationView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_lottie);
        textLinear = (LinearLayout) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_title_linear);
        textView = (TextView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_title);
        cloud1 = (ImageView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_cloud1);
        cloud2 = (ImageView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_cloud2);
        toggleButton = (ToggleButton) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_toggle);
        toggleButton.setToggleOn(false);//Initially it is not open state
        adDefault = (ImageView) findViewById(ResourceIds.ViewIds.monsdk_protecteye_contral_open_ad_default);


        // The clouds start 35 dp out to each side, so with density 2 that is -70 and 70 px; only
        // their alpha changes afterwards.
        cloud1.setTranslationX(dp2px(-35));
        cloud2.setTranslationX(dp2px(35));

        // A top-left pivot keeps that corner fixed while the view scales between 0.35 and full
        // size.
        lottieView.setPivotX(0f);
        lottieView.setPivotY(0f);
        lottieView.setAnimation("protecteye_on.json");
        lottieView.setImageAssetsFolder("protecteye_on_img/");
        // Playback starts at 35% progress, so the first part of the animation file is skipped.
        lottieView.setMinProgress(0.35f);
        lottieView.setScaleX(.35f);
        lottieView.setScaleY(.35f);

        // first_show_count is raised on each attach, which comes after construction. With a
        // threshold of 2, the first and second showings read 0 and 1 and skip the load; the third
        // reads 2 and loads.
        if (SharedPrefHelper.getInstance().get(mContext, "pref_protecteye", "first_show_count", 0) >= ScreenAdConfig.ScreenAdConfigAccessor.getFirstShowAdCount(ProtectEyeModule.getConfig())) {
            loadAd();
        }

        // ValueAnimator.ofArgb needs API 21, so older devices use the local evaluator to blend the
        // channels.
        if(Build.VERSION.SDK_INT < 21) {
            colorAnimator = ValueAnimator.ofObject(new TextArgbEvaluator(), Color.parseColor("#ffffffff"), Color.parseColor("#fff6f61f"));
        }else{
            colorAnimator = ValueAnimator.ofArgb(Color.parseColor("#ffffffff"), Color.parseColor("#fff6f61f"));
        }
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the blended ARGB int from either branch; it is applied as
                // a tint, so the arrow's drawable is recoloured without being replaced.
                int color = (int) animation.getAnimatedValue();
                ImageViewCompat.setImageTintList(
                        arrowView,
                        ColorStateList.valueOf(color)
                );
            }
        });
        colorAnimator.setDuration(1200);
        colorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);

        startInitAnim();

        // The listener first calls the toggle's own onClick, then shows or hides the cover to
        // match whatever isToggleOn reports after that call.
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton.onClick(null);
                if (!toggleButton.isToggleOn()) {
                    ProtectEyeManager.getInstance(mContext).hideCover();
                } else {
                    ProtectEyeManager.getInstance(mContext).showCover();
                }
            }
        });

        turnOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackTurnOnClick();
                // Disabling the button limits startMainAnim to one run, since each run adds
                // another pair of listeners to the Lottie view.
                turnOn.setClickable(false);
                startMainAnim();
            }
        });

        // This closes the panel only after allowClose is set; see close().
        outSide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

    }

    /**
     * Over 400 ms, fades out the guide and title while moving the Lottie view to the panel centre
     * and scaling it from 0.35 to 1. When the set ends, Lottie playback starts. The update
     * listener fires whenLottieLoadHalf once, and the end listener chooses the result animation by
     * isAdLoaded.
     */
    private void startMainAnim() {
        ObjectAnimator arrowAlpha = ObjectAnimator.ofFloat(contralGuideLinear, "alpha", 1.f, 0f);
        arrowAlpha.setInterpolator(new DecelerateInterpolator());
        // The set's setDuration(400) below overrides this 200 ms, because AnimatorSet applies its
        // duration to every child.
        arrowAlpha.setDuration(200);
        arrowAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE rather than only transparent, so the guide stops taking layout space and
                // touches.
                contralGuideLinear.setVisibility(GONE);
            }
        });

        ObjectAnimator textLinearAlpha = ObjectAnimator.ofFloat(textLinear, "alpha", 1.f, 0f);

        // Offset that centres the Lottie view at full scale: a 600x400 panel and a 200x200 Lottie
        // view give (200, 100). The result animations later run it back to 0.
        final int translationX = (int) (contralView.getWidth()/2f - lottieView.getWidth()/2f);
        final int translationY = (int) (contralView.getHeight()/2f - lottieView.getHeight()/2f);

        translX = translationX;
        translY = translationY;

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator lottieTranslationX = ObjectAnimator.ofFloat(lottieView, "translationX", 0f, translationX);
        ObjectAnimator lottieTranslationY = ObjectAnimator.ofFloat(lottieView, "translationY", 0f, translationY);
        ObjectAnimator lottieScaleX = ObjectAnimator.ofFloat(lottieView, "scaleX", .35f, 1f);
        ObjectAnimator lottieScaleY = ObjectAnimator.ofFloat(lottieView, "scaleY", .35f, 1f);

        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(arrowAlpha,lottieTranslationX,lottieTranslationY,lottieScaleX,lottieScaleY,textLinearAlpha);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieView.playAnimation();
            }
        });

        // run the half-way animation only once when the lottie progress reaches 0.50
        final boolean[] flag = {false};
        // Progress is rounded to two decimals, so any frame that formats as .50 matches. The
        // one-element array lets the anonymous listener change the flag.
        lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (getTwoDecimal(animatedValue) == 0.5f && !flag[0]) {
                    whenLottieLoadHalf();
                    flag[0] = true;
                }
            }
        });
        flag[0] = false;
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // isAdLoaded is read only when playback ends; an ad that loads later is handled
                // through readyShowAd.
                if (isAdLoaded) {
                    showAdResult(translationX,translationY);
                } else {
                    adNotReady(translationX,translationY);
                }
            }
        });

        animatorSet.start();
    }

    /**
     * Result layout when no ad has loaded yet. Over 450 ms it fades the wave button and clouds,
     * returns the Lottie view to its corner at scale 0.39, moves the title up-left while enlarging
     * it 1.15 times, and fades in the default ad image.
     */
    private void adNotReady(int translationX, int translationY) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator contralBtn = ObjectAnimator.ofFloat(turnOn, "alpha", 1.f, 0f);
        ObjectAnimator resultOrLottie = ObjectAnimator.ofFloat(lottieView, "translationX", translationX, 0f);
        ObjectAnimator resultOrLottie2 = ObjectAnimator.ofFloat(lottieView, "translationY", translationY, 0f);
        ObjectAnimator resultOrLottie3 = ObjectAnimator.ofFloat(lottieView, "scaleX", 1f, .39f);
        ObjectAnimator resultOrLottie4 = ObjectAnimator.ofFloat(lottieView, "scaleY", 1f, .39f);

        ObjectAnimator clould1A1 = ObjectAnimator.ofFloat(cloud1,"alpha",1.f,0f);
        ObjectAnimator clould2A1 = ObjectAnimator.ofFloat(cloud2,"alpha",1.f,0f);

        // The title gets a fixed literal before its position is read.
        textView.setText("在保护模式下");

        // Moves the title so that, before scaling, its left edge lands 50 dp and its top 15 dp
        // from its parent's edges. For example, left 300 px at density 2 gives translX 200 and a
        // shift of -200.
        int translX = textView.getLeft() - dp2px(50);
        int translY = textView.getTop() - dp2px(15);

        ObjectAnimator textanima = ObjectAnimator.ofFloat(textView,"translationX",0f,-translX);
        ObjectAnimator textanima2 = ObjectAnimator.ofFloat(textView,"translationY",0f,-translY);
        ObjectAnimator textanima3 = ObjectAnimator.ofFloat(textView,"scaleX",1f,1.15f);
        ObjectAnimator textanima4 = ObjectAnimator.ofFloat(textView,"scaleY",1f,1.15f);

        ObjectAnimator adAlpha = ObjectAnimator.ofFloat(adDefault,"alpha",0f,1f);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                turnOn.setVisibility(GONE);
                cloud1.setVisibility(GONE);
                cloud2.setVisibility(GONE);

                // Marks the placeholder as on screen; if the ad loaded in the meantime it slides
                // in now, and otherwise onAdLoaded does it later.
                readyShowAd = true;
                if (isAdLoaded) {
                    showAdResultLast();
                }
            }
        });

        animatorSet.setDuration(450);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(contralBtn,resultOrLottie,resultOrLottie2,resultOrLottie3,resultOrLottie4,clould1A1,clould2A1,textanima,textanima2,textanima3,textanima4,adAlpha);
        animatorSet.start();

    }

    /**
     * Swaps the placeholder for the ad. The placeholder fades and rises 100 dp while the ad pad's
     * bottom margin animates from -240 dp to 0, lifting the pad into view. It is reached from
     * adNotReady's end or from a late onAdLoaded.
     */
    private void showAdResultLast() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator adAlpha = ObjectAnimator.ofFloat(adDefault,"alpha",1f,0f);
        ObjectAnimator adTransY = ObjectAnimator.ofFloat(adDefault,"translationY",0f,-dp2px(100));

        // The same params object is changed on each frame and set again, because setLayoutParams
        // is what triggers the new layout.
        final RelativeLayout.LayoutParams params  = (LayoutParams) adPad.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dp2px(-240), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                params.bottomMargin = animatedValue;
                adPad.setLayoutParams(params);
            }
        });
        animatorSet.setDuration(450);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(adAlpha,adTransY,valueAnimator);
        animatorSet.start();

    }

    /**
     * Result layout when the ad loaded in time. It uses the same motion as adNotReady but ends at
     * scale 0.38, and it slides the ad pad up in the same set instead of showing the placeholder;
     * readyShowAd is not set on this path.
     */
    private void showAdResult(int translationX, int translationY) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator contralBtn = ObjectAnimator.ofFloat(turnOn, "alpha", 1.f, 0f);
        ObjectAnimator resultOrLottie = ObjectAnimator.ofFloat(lottieView, "translationX", translationX, 0f);
        ObjectAnimator resultOrLottie2 = ObjectAnimator.ofFloat(lottieView, "translationY", translationY, 0f);
        ObjectAnimator resultOrLottie3 = ObjectAnimator.ofFloat(lottieView, "scaleX", 1f, .38f);
        ObjectAnimator resultOrLottie4 = ObjectAnimator.ofFloat(lottieView, "scaleY", 1f, .38f);

        ObjectAnimator clould1A1 = ObjectAnimator.ofFloat(cloud1,"alpha",1.f,0f);
        ObjectAnimator clould2A1 = ObjectAnimator.ofFloat(cloud2,"alpha",1.f,0f);

        textView.setText("在保护模式下");

        int translX = textView.getLeft() - dp2px(50);
        int translY = textView.getTop() - dp2px(15);

        ObjectAnimator textanima = ObjectAnimator.ofFloat(textView,"translationX",0f,-translX);
        ObjectAnimator textanima2 = ObjectAnimator.ofFloat(textView,"translationY",0f,-translY);
        ObjectAnimator textanima3 = ObjectAnimator.ofFloat(textView,"scaleX",1f,1.15f);
        ObjectAnimator textanima4 = ObjectAnimator.ofFloat(textView,"scaleY",1f,1.15f);

        final RelativeLayout.LayoutParams params  = (LayoutParams) adPad.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dp2px(-240), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                params.bottomMargin = animatedValue;
                adPad.setLayoutParams(params);
            }
        });


        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                turnOn.setVisibility(GONE);
                cloud1.setVisibility(GONE);
                cloud2.setVisibility(GONE);
            }
        });

        animatorSet.setDuration(450);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(contralBtn,resultOrLottie,resultOrLottie2,resultOrLottie3,resultOrLottie4,clould1A1,clould2A1,textanima,textanima2,textanima3,textanima4,valueAnimator);
        animatorSet.start();

    }


    /**
     * Runs at half progress. It fades in the title, clouds and toggle over 200 ms, blends the
     * panel background and fills the wave button's progress over 1200 ms, and shows the cover.
     * When the fade ends, it calls the toggle's onClick.
     */
    private void whenLottieLoadHalf() {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
        ObjectAnimator cloud1Alpha = ObjectAnimator.ofFloat(cloud1, "alpha", 0f, 1f);
        ObjectAnimator cloud2Alpha = ObjectAnimator.ofFloat(cloud2, "alpha", 0f, 1f);
        ObjectAnimator toggleAlpha = ObjectAnimator.ofFloat(toggleButton,"alpha",0f,1f);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                toggleButton.onClick(null);

            }
        });

        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(textAlpha,cloud1Alpha,cloud2Alpha,toggleAlpha);

        ValueAnimator backgroundAnim;
        if(Build.VERSION.SDK_INT < 21) {
            backgroundAnim = ValueAnimator.ofObject(new TextArgbEvaluator(),
                    Color.parseColor("#9baeff"), Color.parseColor("#fdd130"));
        }else{
            backgroundAnim = ValueAnimator.ofArgb(Color.parseColor("#9baeff"), Color.parseColor("#fdd130"));
        }
        backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                contralView.setBackgroundColor(color);
            }
        });
        backgroundAnim.setDuration(1200);

        turnOn.setProgress(100,1200);
        // Shows the cover directly, because the toggle's listener only runs on taps and the
        // onClick call below does not go through it.
        ProtectEyeManager.getInstance(mContext).showCover();
        backgroundAnim.start();
        animatorSet.start();

        // guide_show_count is raised on each attach, which happens before any tap. With a
        // configured count of 3, the guide shows on the showings where the counter reads 1, 2 and
        // 3, which are the first three.
        if (SharedPrefHelper.getInstance().get(mContext, "pref_protecteye", "guide_show_count", 0) <= ScreenAdConfig.ScreenAdConfigAccessor.getGuideShowCount(ProtectEyeModule.getConfig())) {
            ProtectEyeManager.getInstance(mContext).showGuide();
        }

    }

    /**
     * Slides the panel in by animating its bottom margin from -300 dp to 0 over 450 ms. Only when
     * this ends does the arrow pulse start and closing become allowed.
     */
    private void startInitAnim() {
        final RelativeLayout.LayoutParams params  = (LayoutParams) contralView.getLayoutParams();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(dp2px(-300), 0);
        valueAnimator.setDuration(450);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                params.bottomMargin = animatedValue;
                contralView.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                colorAnimator.start();

                allowClose = true;
            }
        });
        valueAnimator.start();

    }


    /**
     * Requests one native ad for slot "10111" with the ad-area layout and reports start, error,
     * success and click through AnalyticsTracker. On success the ad is placed in adContainer
     * straight away, and it is revealed when a result animation moves the pad.
     */
    private void loadAd() {
        NativeAdLoader.AdLoadListener loadListener = new NativeAdLoader.AdLoadListener() {
            @Override
            public void onError(AdError adError) {
                LocalLog.d("loadAd onError: " + adError.getMessage());
                AnalyticsTracker.trackAd("error", "10111",
                        AnalyticsTracker.buildParams(attachWindowSessionStr,adError.getMessage(),null));
                // On failure isAdLoaded stays false, so the flow ends on the placeholder image.
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                AnalyticsTracker.trackAd("success", "10111",
                        AnalyticsTracker.buildParams(attachWindowSessionStr,null,null));
                nativeAd.showIn(adContainer);
                isAdLoaded = true;

                // If the placeholder animation has already finished, the ad slides in now;
                // otherwise the Lottie end listener or adNotReady's end listener handles it.
                if (readyShowAd) {
                    showAdResultLast();
                }
            }

            @Override
            public void onAdClicked() {
                AnalyticsTracker.trackAd("click", "10111",
                        AnalyticsTracker.buildParams(attachWindowSessionStr,null,null));
                // An ad click closes the panel, subject to allowClose.
                close();
            }
        };

        AnalyticsTracker.trackAd("start", "10111",
                AnalyticsTracker.buildParams(attachWindowSessionStr,null,null));
        NativeAdLoader adLoader = new NativeAdLoader(getContext(),
                "10111", ResourceIds.LayoutIds.monsdk_protecteye_ad_area);
        adLoader.setAdLoadListener(loadListener);
        adLoader.loadAd(1);
    }

    /**
     * Per-channel linear blend of two packed ARGB ints for APIs below 21. Each 8-bit channel is
     * extracted, moved the given fraction of the way, and repacked. At fraction 0.5, a channel
     * going from 0 to 255 gives 0 + (int)127.5 = 127.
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

            return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
                    (int)((startR + (int)(fraction * (endR - startR))) << 16) |
                    (int)((startG + (int)(fraction * (endG - startG))) << 8) |
                    (int)((startB + (int)(fraction * (endB - startB))));
        }
    }

    /**
     * Calls the toggle's onClick without touching the cover, unlike the tap listener.
     */
    public void clickToggle(){
        toggleButton.onClick(null);
    }

    /**
     * Does nothing until the slide-in has finished. After that it clears the manager's showing
     * flag, then removes this view, printing any exception instead of throwing it. The flag stays
     * cleared even if removal fails.
     */
    public void close(){
        if(allowClose) {
            try {
                ProtectEyeManager.getInstance(mContext).isOpenViewShowing = false;
                mWindowManager.removeView(this);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalyticsTracker.trackAttach(getClass().getSimpleName(),"10111",
                AnalyticsTracker.buildParams(attachWindowSessionStr,null,null));
        // Counts showings for the ad threshold checked in initView and the guide check. A stored 0
        // is replaced by 1 through put; other values are incremented through an editor with apply.
        int firstShowCount = SharedPrefHelper.getInstance().get(mContext, "pref_protecteye", "first_show_count", 0);
        if (firstShowCount == 0) {
            SharedPrefHelper.getInstance().put(mContext, "pref_protecteye", "first_show_count", 1);
        } else {
            SharedPrefHelper.getInstance().edit(mContext, "pref_protecteye").put("first_show_count", firstShowCount + 1).apply();
        }
        int guideShowCount = SharedPrefHelper.getInstance().get(mContext, "pref_protecteye", "guide_show_count", 0);
        if (guideShowCount == 0) {
            SharedPrefHelper.getInstance().put(mContext, "pref_protecteye", "guide_show_count", 1);
        } else {
            SharedPrefHelper.getInstance().edit(mContext, "pref_protecteye").put("guide_show_count", guideShowCount + 1).apply();
        }

        // On a reattach after the slide-in, restarts the pulse that onDetachedFromWindow
        // cancelled; before the slide-in ends, startInitAnim's listener starts it instead.
        if (allowClose && !colorAnimator.isStarted()) {
            colorAnimator.start();
        }

        LocalLog.d("onAttachedToWindow");
        AnalyticsTracker.markShowing("ProtectContralOpenView");
        AnalyticsTracker.trackShow("ProtectContralOpenView","10111",null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite pulse so it does not keep running after removal.
        colorAnimator.cancel();

        AnalyticsTracker.trackDetach(getClass().getSimpleName(),"10111",
                AnalyticsTracker.buildParams(attachWindowSessionStr,null,null));

        LocalLog.d("onDetachedFromWindow");
    }

    /**
     * Converts dp to px with the display density. Adding 0.5 and casting rounds positive values:
     * 35 dp at density 2.75 gives 96.25 + 0.5, so 96. Negative values truncate toward zero: -96.25
     * + 0.5 = -95.75 gives -95.
     */
    private int dp2px(float dpValue){
        final float scale=getResources().getDisplayMetrics().density;
        return (int) (dpValue*scale+0.5f);
    }

    /**
     * Rounds by formatting with two fraction digits in the US locale, so the separator is a dot
     * that Float.valueOf can parse, then parses the text back. For example, 0.4999 formats as
     * ".50" and becomes 0.5f.
     */
    private float getTwoDecimal(float a) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        return Float.valueOf(decimalFormat.format(a));
    }
}
