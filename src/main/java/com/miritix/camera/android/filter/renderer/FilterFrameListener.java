package com.miritix.camera.android.filter.renderer;

import android.graphics.Bitmap;

/**
 * Receives the filtered preview frame of a capture. The renderer reads the frame on the first draw
 * after isTakingPicture turns true.
 */
public interface FilterFrameListener {
    boolean isTakingPicture();

    void onPictureTaken(Bitmap bitmap);
}
