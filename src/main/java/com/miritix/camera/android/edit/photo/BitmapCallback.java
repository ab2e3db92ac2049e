package com.miritix.camera.android.edit.photo;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap. isCacheKeyMatch tells whether the receiver still wants the bitmap of that
 * key (a recycled list row may want another one by then).
 */
public interface BitmapCallback {
    boolean isCacheKeyMatch(String key);

    void onBitmapLoaded(Bitmap bitmap);
}
