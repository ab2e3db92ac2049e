package com.miritix.camera.android.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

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
    }
}
