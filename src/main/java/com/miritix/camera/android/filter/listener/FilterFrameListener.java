package com.miritix.camera.android.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives a rendered frame (with the filters applied) as a bitmap, on the GL thread.
 */
public interface FilterFrameListener {
    void onFrameAvailable(Bitmap bitmap);

    /**
     * Whether the listener's edit has been applied, so that it wants the rendered frame.
     */
    boolean isApplied();
}
