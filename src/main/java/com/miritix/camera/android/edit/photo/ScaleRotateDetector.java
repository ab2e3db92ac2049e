/*
 * Turns raw two-pointer touch events into incremental scale and rotate callbacks. Each event
 * measures the vector from pointer 0 to pointer 1. Moves report the distance ratio and the angle
 * change against the previous event's values, which every two-pointer event stores at its end, so
 * a pointer-down seeds the first move.
 */
package com.miritix.camera.android.edit.photo;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger gestures: the change of the fingers' distance as a scale factor about their middle,
 * and the change of their angle as a rotation in degrees, both since the last move.
 */
public class ScaleRotateDetector {

    public interface OnScaleRotateListener {
        boolean onScale(float focusX, float focusY, float scaleFactor);

        void onRotate(float rotateDegree);
    }

    private final OnScaleRotateListener listener;
    private float lastDistance;
    private float lastAngle;
    private boolean active;

    public ScaleRotateDetector(Context context, OnScaleRotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            active = false;
            return false;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float distance = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                active = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero last distance (both pointers on one spot) would divide by zero, so that
                // move only records the new values.
                if (active && lastDistance > 0) {
                    listener.onScale((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2,
                            distance / lastDistance);
                    // Wraps the change into -180..180: from 170 to -170 degrees the raw difference
                    // is -340, giving (-340 + 540) % 360 - 180 = 20.
                    listener.onRotate(((angle - lastAngle) % 360 + 540) % 360 - 180);
                }
                active = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                active = false;
                break;
        }
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
