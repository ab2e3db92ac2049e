/*
 * Plays a fixed chain of full-screen Lottie animations that ends on a result page, then asks its
 * listener to close. After the first layout, it plays the "first" animation and may overlay a
 * looping swipe guide. It then fades in and plays the transition animation. When the transition
 * ends, the view either shows a countdown page with a native ad or shows a cached interstitial ad
 * and closes straight away. Touches on the bottom strip of the top layer close the view by tap or
 * by swipe, depending on the config's cancel strategy. Every close goes through closeImmediate,
 * and analytics events are tagged with a session string set on attach.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.autoshow.AutoShowCache;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.common.utils.DensityUtils;
import internal.monetization.common.utils.SharedPrefHelper;
import internal.monetization.report.ActionReporter;

import mobi.melvono.AutoShowConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.ResourceIds;
import mobi.melvono.nad.Ad;
import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

/**
 * GuideView
 * 展现引导动画，引导滑动或点击解锁
 * countdownView
 * 倒计时的view
 */


@LocalLogTag("AutoShowView")
public class AutoShowView extends RelativeLayout {
  private Context mContext;
  private AutoShowViewListener mListener;
  private AutoShowConfig autoShowConfig;

  /**
   * These hold the raw screen coordinates of the touch-down and of the latest move, which are
   * compared with mTouchSlop to tell a tap from a swipe.
   */
  private float xDownInScreen;
  private float xInScreen;

  private float yDownInScreen;
  private float yInScreen;
  private int mTouchSlop;

  /**
   * Drawn inside countDownView; startResultAnim animates its "progress" and "showNumber"
   * properties.
   */
  private CountdownDrawable mCdDrawable;
  /**
   * Set in initView to "10002" for result type 0 and "10003" otherwise, and used to tag page-show
   * and attach/detach events.
   */
  private String currentSlotId = null;

  /**
   * Millisecond timestamp of the latest attach, null before the first one; every ad event builds
   * its params from it.
   */
  public String attachWindowSessionStr = null;

  /**
   * The four reason strings are passed to closeImmediate and reported with the close.
   */
  private static final String CLOSE_BY_CLICK = "close_by_click";
  private static final String CLOSE_BY_AD_CLICK = "close_by_ad_click";
  private static final String CLOSE_BY_SWIPE = "close_by_swipe";
  private static final String CLOSE_BY_RESULT_AUTO_DISABLE = "close_by_result_auto_disable";
  /**
   * Preference file and key that count how many times the swipe guide has been considered for
   * display.
   */
  public static final String PREF_AUTOSHOW = "pref_autoshow";
  public static final String AUTOSHOW_GUIDE_COUNT = "autoshow_guide_count";

  private RelativeLayout rootView;
  private RelativeLayout topLayerView;
  private RelativeLayout resultView;

  private View topLayerBottomView;
  private LottieAnimationView lottieTransView;
  private LottieAnimationView lottieFirstView;
  private LottieAnimationView lottieGuideView;
  private ImageView countDownView;
  private FrameLayout adContainer;
  private TextView guideTextView;
  /**
   * Set when the native ad is clicked, so the end of the countdown does not close the view a
   * second time.
   */
  private boolean isAdClick = false;

  public interface AutoShowViewListener {
    /**
     * 回调 Activity 关闭当前视图。
     */
    void closeViewCallback();
  }

  public AutoShowView(Context context, AutoShowConfig autoShowConfig, AutoShowViewListener listener) {
    super(context);
    this.mContext = context;
    this.autoShowConfig = autoShowConfig;
    this.mListener = listener;
    initView();
  }


  private void initView() {
    currentSlotId = AutoShowConfig.AutoShowConfigUtils.getResultType(autoShowConfig) == 0 ? "10002" : "10003";
    // Inflates straight into this view, so the findViewById calls below search its own children.
    LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.monsdk_autoshow_layout, this);

    rootView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_layout_root);
    resultView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_result);
    lottieTransView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_lottie_transition);
    lottieFirstView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_lottie_first);
    lottieGuideView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_guide);
    topLayerView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_top_layer);
    topLayerBottomView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_top_bottom);
    countDownView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_result_count_down);
    adContainer = findViewById(ResourceIds.ViewIds.monsdk_autoshow_result_ad_container);
    guideTextView = findViewById(ResourceIds.ViewIds.monsdk_autoshow_guide_text);


    lottieFirstView.setAnimation("first.json");
    lottieFirstView.setImageAssetsFolder("first_img/");
    lottieTransView.setAnimation("trans.json");
    lottieTransView.setImageAssetsFolder("trans_img/");
    lottieGuideView.setAnimation("guide.json");
    lottieGuideView.setImageAssetsFolder("guide_img/");
    // The guide loops so it keeps repeating while it is visible.
    lottieGuideView.loop(true);


    // Stroke width is 2dp converted to pixels, and the remaining arguments pass through unchanged.
    mCdDrawable = new CountdownDrawable(DensityUtils.dpToPx(getResources(), 2.0F),
        Color.parseColor("#E8EFEC"),
        Color.parseColor("#00ffffff"),
        Color.parseColor("#E8EFEC"),
        5,
        -1
    );
    countDownView.setImageDrawable(mCdDrawable);

    lottieFirstView.setClickable(true);
    // Any movement under this pixel distance on both axes counts as a tap.
    mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

    // Read once: 0 lets a tap close the view, 1 lets a swipe close it, and any other value lets
    // neither close it.
    final int cancelStrategy = AutoShowConfig.AutoShowConfigUtils.getCancelStrategy(autoShowConfig);
    topLayerBottomView.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          // Down resets both the start point and the current point, so a tap with no MOVE events
          // measures zero distance.
          case MotionEvent.ACTION_DOWN:
            // 获取相对屏幕的坐标，即以屏幕左上角为原点
            xDownInScreen = event.getRawX();
            yDownInScreen = event.getRawY();
            xInScreen = event.getRawX();
            yInScreen = event.getRawY();
            break;

          case MotionEvent.ACTION_MOVE:
            xInScreen = event.getRawX();
            yInScreen = event.getRawY();

            if (Math.abs(xDownInScreen - xInScreen) < mTouchSlop) {
              float diffY = Math.abs(yDownInScreen - yInScreen);
              if (diffY < (float) mTouchSlop) {
              } else if (diffY == (float) mTouchSlop) {
              } else {
              }
            }
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:

            // xInScreen and yInScreen change only on DOWN and MOVE, so UP uses the last move. For
            // example, with a slop of 24 px, a down at (100,500) and a last move at (110,300), x
            // moves 10 but y moves 200, so the swipe branch runs.
            if (Math.abs(xDownInScreen - xInScreen) < mTouchSlop && Math.abs(yDownInScreen - yInScreen) < mTouchSlop) {
              if (cancelStrategy == 0) {
                closeImmediate(CLOSE_BY_CLICK);
              }
            } else {
              if (cancelStrategy == 1) {
                closeImmediate(CLOSE_BY_SWIPE);
              }
            }
            break;
        }
        // Returning true consumes every event, so the rest of the gesture keeps coming to this
        // listener.
        return true;
      }
    });

    // A bottom margin equal to the navigation bar height keeps the layout clear of that bar.
    if (AppUtils.hasNavigationBar(mContext)) {
      LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
      layoutParams.bottomMargin = AppUtils.getNavigationBarHeight(mContext);
      rootView.setLayoutParams(layoutParams);
    }


    // Waits for layout because the guide text offset needs lottieGuideView's measured height, and
    // the chain should start only once the views are sized.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // removeGlobalOnLayoutListener is the name used before API 16; removing the listener right
        // away makes this body run once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        LayoutParams params = (LayoutParams) guideTextView.getLayoutParams();
        // For example, a guide 400 px tall puts the text 200 px above the bottom.
        params.bottomMargin = lottieGuideView.getHeight() / 2;
        guideTextView.setLayoutParams(params);

        startFirstAnim();
      }
    });
  }


  private void startFirstAnim() {
    lottieFirstView.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The guide only appears under the swipe strategy, since only a swipe can close the view
        // then.
        if (AutoShowConfig.AutoShowConfigUtils.getCancelStrategy(autoShowConfig) == 1) {
          final int count = SharedPrefHelper.getInstance().get(mContext, PREF_AUTOSHOW, AUTOSHOW_GUIDE_COUNT, 0);
          // The count is read before it is increased on every start, so the guide shows for stored
          // values 0 to 3, which is the first four starts.
          if (count <= 3) {
            lottieGuideView.setVisibility(VISIBLE);
            guideTextView.setVisibility(VISIBLE);
            topLayerView.setBackgroundColor(Color.parseColor("#46000000"));
            lottieGuideView.playAnimation();
          }
          // Both branches store count + 1; the first write uses put, and later writes use an
          // editor with apply.
          if (count == 0) {
            SharedPrefHelper.getInstance().put(mContext, PREF_AUTOSHOW, AUTOSHOW_GUIDE_COUNT, 1);
          } else {
            SharedPrefHelper.getInstance().edit(mContext, PREF_AUTOSHOW).put(AUTOSHOW_GUIDE_COUNT, count + 1).apply();
          }
        }

        super.onAnimationStart(animation);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The end of the first animation hands over to the transition.
        startTransAnim();
        super.onAnimationEnd(animation);
      }
    });
    lottieFirstView.playAnimation();
  }

  private void startTransAnim() {
    lottieTransView.setVisibility(VISIBLE);
    // This listener fires when the Lottie transition itself finishes, not when the alpha fade
    // below finishes.
    lottieTransView.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // Result type 0 leads to the native-ad countdown page; any other value leads to the cached
        // interstitial.
        if (AutoShowConfig.AutoShowConfigUtils.getResultType(autoShowConfig) == 0) {
          startResultAnim();
        } else {
          startResultPageByInterstitial();
        }
        super.onAnimationEnd(animation);
      }
    });

    lottieTransView.animate().alpha(1).setInterpolator(new LinearInterpolator()).setDuration(120)
        .setListener(new AnimatorListenerAdapter() {

          @Override
          public void onAnimationStart(Animator animator) {
            try {
              // The top layer, with its touch strip, is removed as the fade begins, so taps and
              // swipes stop working from here on.
              rootView.removeView(topLayerView);
            } catch (Exception e) {
              // If removing the layer throws, hiding it gives the same visible result.
              topLayerView.setVisibility(GONE);
              e.printStackTrace();
            }
            super.onAnimationStart(animator);
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            AnalyticsTracker.reportTransitionEnd();
            // The Lottie transition plays only after the 120 ms fade to full opacity has finished.
            lottieTransView.playAnimation();
          }
        })
        .start();

  }

  private void startResultAnim() {

    // The result view is made visible and the ad load starts before the crossfade, so the ad can
    // arrive while the page fades in.
    resultView.setVisibility(VISIBLE);
    loadAd();

    final AnimatorSet countdownAnimator = new AnimatorSet();

    long l = AutoShowConfig.AutoShowConfigUtils.getCountdownDuration(autoShowConfig);
    // For example, 5500 ms gives showNum 5, since integer division truncates, so the number counts
    // from 5 to 0 while progress runs from 1 to 0 across the full 5500 ms.
    int showNum = (int) (l / 1000);
    ObjectAnimator progAnim = ObjectAnimator.ofFloat(mCdDrawable, "progress", new float[] { 1, 0 });

    progAnim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // When the countdown ends it closes the view, unless an ad click has already closed it.
        if (!isAdClick) {
          closeImmediate(CLOSE_BY_RESULT_AUTO_DISABLE);
        }
        super.onAnimationEnd(animation);
      }
    });

    countdownAnimator.playTogether(progAnim,
        ObjectAnimator.ofInt(mCdDrawable, "showNumber", new int[] { showNum, 0 })
    );
    countdownAnimator.setDuration(l);
    countdownAnimator.setInterpolator(new LinearInterpolator());

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setInterpolator(new LinearInterpolator());
    animatorSet.setDuration(460);

    animatorSet.playTogether(ObjectAnimator.ofFloat(lottieTransView, "alpha", 1, 0),
        ObjectAnimator.ofFloat(resultView, "alpha", 0, 1));

    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        try {
          rootView.removeView(lottieTransView);
        } catch (Exception e) {
          lottieTransView.setVisibility(GONE);
          e.printStackTrace();
        }
        // The countdown starts only after the 460 ms crossfade, so its duration is measured from
        // when the result page is fully shown.
        countdownAnimator.start();
        super.onAnimationEnd(animation);
      }
    });
    AnalyticsTracker.reportResultPage(null);
    animatorSet.start();
  }

  public void startResultPageByInterstitial() {
    // Shows the cached ad if there is one, then closes this view right after the call to show,
    // without waiting on the ad.
    Ad ad = AutoShowCache.getAd();
    LocalLog.d("startResultPageByInterstitial " + ad);
    if (ad != null) {
      ad.show();
    }

    AnalyticsTracker.reportResultPage("Interstitial");

    try {
      rootView.removeView(lottieTransView);
    } catch (Exception e) {
      lottieTransView.setVisibility(GONE);
      e.printStackTrace();
    }
    closeImmediate(CLOSE_BY_RESULT_AUTO_DISABLE);
  }

  private void loadAd() {
    // Every ad event is reported under slot "10002" with the current session string; a loaded ad
    // is shown in adContainer, and a click sets isAdClick before closing.
    NativeAdLoader.AdLoadListener listener = new NativeAdLoader.AdLoadListener() {
      @Override
      public void onError(AdError2 error) {
        LocalLog.d("loadAd onError: " + error.getMessage());
        AnalyticsTracker.reportAdEvent("error", "10002",
            AnalyticsTracker.buildParams(attachWindowSessionStr, error.getMessage(), null));
      }

      @Override
      public void onAdLoaded(NativeAd nativeAd) {
        AnalyticsTracker.reportAdEvent("success", "10002", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
        nativeAd.showIn(adContainer);
      }

      @Override
      public void onAdClicked() {
        isAdClick = true;
        AnalyticsTracker.reportAdEvent("click", "10002", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
        closeImmediate(CLOSE_BY_AD_CLICK);
      }
    };
    AnalyticsTracker.reportAdEvent("start", "10002", AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
    Context context = getContext();
    NativeAdLoader adLoader = new NativeAdLoader(context, "10002", ResourceIds.LayoutIds.monsdk_autoshow_ad);
    adLoader.setAdLoadListener(listener);
    adLoader.loadAd(1);
  }

  /**
   * Calls the listener first and then reports the reason. It does neither when the view has no
   * parent or no listener, and any exception is logged instead of thrown.
   */
  public void closeImmediate(String reason) {
    LocalLog.d("closeImmediate, reason: " + reason);
    try {
      if (this.getParent() == null || mListener == null) {
        return;
      }
      mListener.closeViewCallback();
      AnalyticsTracker.reportClose(reason);
    } catch (Exception e) {
      LocalLog.w("closeImmediate failed");
      e.printStackTrace();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A new session string is set on each attach, so events from separate showings carry different
    // values.
    attachWindowSessionStr = Long.toString(System.currentTimeMillis());
    ActionReporter.recordShow(mContext, "AutoShow", "fn_autoshow");
    AnalyticsTracker.reportPageShow("autoshow_result", currentSlotId);
    AnalyticsTracker.reportViewAttached("AutoShowView", currentSlotId, null);
  }

  @Override
  protected void onDetachedFromWindow() {
    // A non-zero result type used the cached interstitial, so the cache is cleared on detach.
    if (AutoShowConfig.AutoShowConfigUtils.getResultType(autoShowConfig) != 0) {
      AutoShowCache.setAd(null);
    }
    AnalyticsTracker.reportViewDetached("AutoShowView", currentSlotId,
        AnalyticsTracker.buildParams(attachWindowSessionStr, null, null));
    super.onDetachedFromWindow();
  }
}
