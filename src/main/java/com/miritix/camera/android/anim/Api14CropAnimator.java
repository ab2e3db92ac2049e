/*
 * Drives the crop listener from a ValueAnimator running 0 to 1 through the given interpolator.
 * Start, end and each frame's value are forwarded to whatever listener is set at that moment.
 */
package com.miritix.camera.android.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * CropAnimator on ValueAnimator (API 14+).
 */
public class Api14CropAnimator extends CropAnimator {

    private ValueAnimator animator;

    public Api14CropAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    public void start(long durationMillis) {
        // A fresh animator is built on each start, with the duration and interpolator of that
        // call.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is already interpolated, so the listener gets the eased
                // fraction, not elapsed time.
                if (listener != null) listener.onUpdate((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after cancel, so here the listener gets
                // onEnd even when the animation is stopped early.
                if (listener != null) listener.onEnd();
            }
        });
        animator.start();
    }

    @Override
    public void cancel() {
        // Null until start has run once, so cancel before any start does nothing.
        if (animator != null) {
            animator.cancel();
        }
    }
}
