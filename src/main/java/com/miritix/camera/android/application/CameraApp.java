package com.miritix.camera.android.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evdador.toutiao.ActivityProvider;
import com.evdador.toutiao.RewardAdSdkInitializer;
import com.miritix.camera.android.crash.CrashHandler;
import com.miritix.camera.android.main.SplashActivity;
import com.miritix.camera.android.subscribe.billing.SubscribeSyncHelper;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;

/**
 * The application: holds the global context and runs the start-up work that nothing else starts.
 */
public class CameraApp extends Application {
    private static CameraApp sApplication;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static CameraApp getApplication() {
        return sApplication;
    }

    public static void postRunOnUiThread(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayedRunOnUiThread(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        CrashHandler.getInstance().install(this);
        ActivityProvider.init(this);
        RewardAdSdkInitializer.initRewardSdk();
        SplashActivity.startSplashActivity(this);
        // subscription state: synced once the main looper runs, then every 24 hours
        postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SubscribeSyncHelper.getInstance().syncOnStartup();
                SubscribeHelper.getInstance().schueSync();
            }
        });
    }
}
