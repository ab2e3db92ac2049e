/*
 * Keeps a weak reference to the activity most recently created or resumed by listening to the
 * application's activity lifecycle, and hands out the application from CameraApp as the context.
 * getActivity returns null until init has run and an activity has been created.
 */
package com.evdador.toutiao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.miritix.camera.android.application.CameraApp;

import java.lang.ref.WeakReference;

/**
 * The application context and the activity in front, which the ad SDKs draw on. init follows the
 * application's activities from its start.
 */
public class ActivityProvider {
    /**
     * Weak, so a finished activity can still be collected. It starts empty.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    /**
     * Calling init twice registers two listeners, and both write the same field.
     */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Creation and resumption both take over the field, so the activity that was
                // resumed last wins when one activity returns over another.
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only if the destroyed activity is the tracked one, so destroying an
                // activity in the background leaves the front one in place.
                if (current.get() == activity) {
                    current = new WeakReference<>(null);
                }
            }
        });
    }

    public static Context getContext() {
        return CameraApp.getApplication();
    }

    /**
     * Null before init, before any activity is created, after the tracked activity is destroyed,
     * or once it has been collected.
     */
    public static Activity getActivity() {
        return current.get();
    }
}
