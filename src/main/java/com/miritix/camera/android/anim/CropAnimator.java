package com.miritix.camera.android.anim;

import android.view.animation.Interpolator;

/**
 * Runs a fraction from 0 to 1 over a duration and tells its listener each step.
 */
public abstract class CropAnimator {
    protected final Interpolator interpolator;
    protected CropAnimatorListener listener;

    protected CropAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(CropAnimatorListener listener) {
        this.listener = listener;
    }

    public abstract void start(long durationMillis);

    /** Stops a running animation where it is. */
    public abstract void cancel();
}
