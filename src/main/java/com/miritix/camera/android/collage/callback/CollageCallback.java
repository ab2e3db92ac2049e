package com.miritix.camera.android.collage.callback;

import android.graphics.drawable.Drawable;

import com.miritix.camera.android.image.source.PhotoSourceBean;

/**
 * Told when a photo is tapped while photos are picked for a collage.
 */
public interface CollageCallback {
    void onCollagePhotoSelected(Drawable drawable, PhotoSourceBean photoBean);
}
