/*
 * A Glide bitmap transformation that scales and center-crops the loaded picture to the requested
 * size. equals, hashCode and updateDiskCacheKey all derive from the constant ID, so Glide treats
 * every instance as the same transformation for memory and disk caching.
 */
package com.miritix.camera.android.gallery.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation for the editor's promo icon: the picture is cropped from its center to
 * fill the target size.
 */
public class ImageTransformation extends BitmapTransformation {
    /**
     * Must stay unique to this class. Changing it changes the cache key, and earlier cached
     * results are no longer used.
     */
    private static final String ID = "com.miritix.camera.android.gallery.view.ImageTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Delegates to Glide's centerCrop, which takes the output bitmap from the pool.
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes());
    }
}
