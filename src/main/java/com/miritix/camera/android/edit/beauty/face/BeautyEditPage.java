package com.miritix.camera.android.edit.beauty.face;

/**
 * A beauty page that needs a face: told by its BeautyFilter whether detection found none.
 */
public interface BeautyEditPage {
    void onDetectionResult(boolean fail);
}
