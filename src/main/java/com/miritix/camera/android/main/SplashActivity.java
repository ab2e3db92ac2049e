/*
 * Shows a start-page native ad over the app logo and then closes itself. onCreate either shows an
 * ad the shared loader already holds, or starts a load and waits for the listener callback. A
 * check posted for 2.5 seconds later finishes the screen if no ad has appeared by then. Once an ad
 * shows, a three-second countdown runs on the skip button; after it the button becomes tappable
 * and the screen closes one second later. The back key is swallowed.
 */
package com.miritix.camera.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.AdListener2;
import com.miritix.camera.android.ad.StartPageAdLoader;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.util.ScreenUtil;

import mobi.melvono.nad.NativeAd;

public class SplashActivity extends BaseActivity implements View.OnClickListener{
    private ViewGroup adLayout;
    private TextView skipButton;
    private ImageView logoView;
    private CountDownTimer countDownTimer;
    private StartPageAdLoader adManager;
    /**
     * Set once an ad is displayed. The delayed check in onCreate reads it to decide whether to
     * close early.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        adLayout = (ViewGroup) findViewById(R.id.ad_layout);
        skipButton = (TextView) findViewById(R.id.ad_skip);
        logoView = (ImageView) findViewById(R.id.camera_logo);
        adjustLogoPadding();
        skipButton.setOnClickListener(this);
        adManager = StartPageAdLoader.getInstance();
        if(adManager.isAdAvailable()){
            adShown = true;
            adManager.getNativeAd().showIn(adLayout);
            adManager.release();
            startSkipCountdown();
            TalkingDataTracker.onEvent(this,"StartPageAdShow");
        }else {
            adManager.loadAd();
            adManager.setAdapter(new AdListener2() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    adShown = true;
                    nativeAd.showIn(adLayout);
                    adManager.release();
                    startSkipCountdown();
                    TalkingDataTracker.onEvent(SplashActivity.this,"StartPageAdShow");
                }
            });
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!adShown){
                    // Clears the listener so an ad that arrives after the timeout is not shown on
                    // this screen.
                    adManager.setAdapter(null);
                    finish();
                }
            }
        }, 2500);
        TalkingDataTracker.onEvent(this,"StartPageEnter");
    }

    private void adjustLogoPadding() {
        int bottom = logoView.getPaddingBottom();
        // Bottom padding grows by the gap between the real and usable screen heights. Example:
        // real 1920, usable 1800, and padding 20 give 140.
        logoView.setPadding(0,0,0,bottom + ScreenUtil.realHeight - ScreenUtil.screenHeight);
    }

    public static void startSplashActivity(Context context){
        Intent intent = new Intent(context, SplashActivity.class);
        // Needed because the context may not be an Activity, and starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private void startSkipCountdown() {
        skipButton.setVisibility(View.VISIBLE);
        // Skipping is not possible while the countdown runs. onFinish makes the button tappable.
        skipButton.setClickable(false);
        skipButton.setText(String.valueOf(3));
        countDownTimer = new CountDownTimer(3 * 1000, 1000) {

            // Each tick shows less and then lowers it, starting from the same 3 set before the
            // timer started.
            int less = 3;
            @Override
            public void onTick(long millisUntilFinished) {
                skipButton.setText(String.valueOf(less--));
            }

            @Override
            public void onFinish() {
                skipButton.setText(R.string.ad_skip);
                skipButton.setClickable(true);
                // If the user never taps skip, the screen closes on its own one second after the
                // countdown ends.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        };
        countDownTimer.start();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash cannot be left with back.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideBottomUIMenu();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ad_skip) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not run after the activity is destroyed.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
