package com.miritix.camera.android.cutout.engine;

import android.graphics.Bitmap;

/**
 * Told when the cut-out image may be painted again (after a zoom or pan settles), and when
 * combineBitmap has made the cut-out picture.
 */
public interface OnImageChangeListener {
    void onImageChanged();

    void onBitmapCombined(Bitmap cutout);
}
