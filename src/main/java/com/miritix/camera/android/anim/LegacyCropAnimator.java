/*
 * Animates by reposting one runnable on the main looper roughly every frame. It computes elapsed
 * time against the start time, passes the interpolated fraction to the listener, and calls onEnd
 * once the fraction reaches 1.
 */
package com.miritix.camera.android.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * CropAnimator for devices before API 14: steps the fraction from a handler every frame.
 */
public class LegacyCropAnimator extends CropAnimator {
    /**
     * About 60 frames a second.
     */
    private static final long FRAME_MILLIS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LegacyCropAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    public void start(final long durationMillis) {
        final long startTime = SystemClock.uptimeMillis();
        // onStart is called synchronously, before the first frame runs.
        if (listener != null) listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Elapsed time over duration, capped at 1; e.g. 150 ms into a 300 ms run gives t =
                // 0.5.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) * 1f / durationMillis);
                if (listener != null) listener.onUpdate(interpolator.getInterpolation(t));
                // The last frame always reports t = 1 before onEnd, since the cap turns any
                // overshoot into exactly 1.
                if (t < 1f) {
                    handler.postDelayed(this, FRAME_MILLIS);
                } else if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Drops every pending frame on this instance's handler, so unlike the API 14 animator no
        // onEnd follows a cancel.
        handler.removeCallbacksAndMessages(null);
    }
}
