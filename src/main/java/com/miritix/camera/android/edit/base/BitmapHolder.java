package com.miritix.camera.android.edit.base;

import android.graphics.Bitmap;

/**
 * Holds the photo being edited: the one first loaded and the current one. It counts as modified
 * once a different bitmap has been set.
 */
public class BitmapHolder<T extends Bitmap> {

    private final T originalBitmap;
    private T currentBitmap;

    public BitmapHolder(T bitmap) {
        this.originalBitmap = bitmap;
        this.currentBitmap = bitmap;
    }

    public T getCurrentBitmap() {
        return currentBitmap;
    }

    public void set(T bitmap) {
        this.currentBitmap = bitmap;
    }

    public T getOriginalBitmap() {
        return originalBitmap;
    }

    public boolean isModified() {
        return currentBitmap != originalBitmap;
    }
}
