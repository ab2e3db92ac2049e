package com.miritix.camera.android.anim;

/**
 * Follows a crop animation: start, each frame's fraction (0..1, interpolated), end.
 */
public interface CropAnimatorListener {
    void onStart();

    void onUpdate(float fraction);

    void onEnd();
}
