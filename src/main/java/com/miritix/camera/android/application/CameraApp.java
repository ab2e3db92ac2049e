package com.miritix.camera.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evdador.toutiao.ActivityProvider;
import com.evdador.toutiao.RewardAdSdkInitializer;
import com.liulishuo.filedownloader.FileDownloader;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.background.BackgroundStatisticsScheduler;
import com.miritix.camera.android.crash.CrashHandler;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.SplashActivity;
import com.miritix.camera.android.push.PushNotificationManager;
import com.miritix.camera.android.subscribe.billing.SubscribeSyncHelper;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.vip.manager.VipManager;

import mobi.melvono.ActionGate;
import mobi.melvono.DrinkingFeature;
import mobi.melvono.ExitFeature;
import mobi.melvono.LauncherActivityHolder;
import mobi.melvono.LocalConfig;
import mobi.melvono.SdkBridge;
import mobi.melvono.ui.DrinkingPopActivity;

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
        // Installed once per process: a host like Robolectric creates the application again in
        // the same process, and a second install would make the handler its own predecessor.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.getInstance().install(this);
        }
        ActivityProvider.init(this);
        FileDownloader.setupOnApplicationOnCreate(this);
        RewardAdSdkInitializer.initRewardSdk();
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            SplashActivity.startSplashActivity(this);
        }
        // subscription state: synced once the main looper runs, then every 24 hours
        postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SubscribeSyncHelper.getInstance().syncOnStartup();
                SubscribeHelper.getInstance().schueSync();
            }
        });
        // push topics are subscribed by the first getInstance; the background statistics refresh the
        // resource recommendation and sync the subscription
        PushNotificationManager.getInstance();
        new BackgroundStatisticsScheduler().scheduleStatistics();
        // monetization module: its pop-ups are blocked for VIP users; its config comes from the
        // server the setting "mon.config.url" names (this machine's local server by default); its
        // events go to TalkingData
        LauncherActivityHolder.activityClass = HomeActivity.class;
        ExitFeature.exitActivity = LauncherActivityHolder.activityClass;
        DrinkingFeature.drinkingActivity = DrinkingPopActivity.class;
        SdkBridge.registerListener(new ActionGate.ActionChecker() {
            @Override
            public boolean check(String action, String extra) {
                return !VipManager.isVip();
            }
        });
        SdkBridge.initialize(this, LocalConfig.LocalConfigBuilder.create()
                .setDomainUrl(System.getProperty("mon.config.url", "http://127.0.0.1:8765"))
                .setPubId("10001").build(), new SdkBridge.SdkEventListener() {
            @Override
            public void onEventReported(String eventTag, String monkey, String phIn, String phStale, String actIn, String actOut) {
                TalkingDataTracker.trackEventDetailed(CameraApp.this, eventTag, monkey, phIn, phStale, actIn, actOut);
            }

            @Override
            public void onEventFailed(String eventTag, String monkey, String phIn, String phStale, String actIn, String actOut) {
                TalkingDataTracker.trackEventDetailedExtra(CameraApp.this, eventTag, monkey, phIn, phStale, actIn, actOut);
            }
        });
    }
}
