/*
 * Shows a photo file in a zoomable view. setImage decodes the file through the shared TileDecoder
 * at about the view's size, rotates it if needed, and only then swaps it in for the previous
 * bitmap.
 */
package com.miritix.camera.android.image.tile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;
import com.miritix.camera.android.image.tile.decoder.TileDecoder;

/**
 * Zoomable view of a photo file, decoded through a TileDecoder at the view's size (rotated by
 * the photo's degree). recycle() frees the bitmap when the page goes away.
 */
public class TileImageView extends PhotoView {
    private Bitmap bitmap;

    public TileImageView(Context context) {
        super(context);
    }

    public TileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * post defers the work until after layout, so getWidth is usually known. When it is still 0,
     * the screen size is used instead.
     */
    public void setImage(final String path, final int degree, final TileDecoder decoder) {
        post(new Runnable() {
            @Override
            public void run() {
                int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
                Bitmap decoded = decoder.decode(path, w, h);
                // degree % 360 skips rotation for 0, 360 or 720. A null decode shows an empty
                // view.
                if (decoded != null && degree % 360 != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                }
                // The old bitmap is released before the new one is stored.
                recycle();
                bitmap = decoded;
                setImageBitmap(decoded);
            }
        });
    }

    public void recycle() {
        if (bitmap != null) {
            // The view is cleared before recycling, so it never draws a recycled bitmap.
            setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }
}
