/*
 * Single-method callback that hands over a taken photo as a Bitmap.
 */
package com.miritix.camera.android.shoot.storage;

import android.graphics.Bitmap;

/**
 * 拍照结果回调
 */
public interface PhotoCallback {
    void onPictureTaken(Bitmap bitmap);
}
