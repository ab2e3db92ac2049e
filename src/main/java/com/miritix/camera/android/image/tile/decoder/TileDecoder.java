package com.miritix.camera.android.image.tile.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Decodes a region of a large image at a sample size fitted to the wanted size, so a big photo
 * is never decoded whole at full resolution. One region decoder is kept for the last path.
 */
public class TileDecoder {
    private String path;
    private BitmapRegionDecoder regionDecoder;

    private synchronized BitmapRegionDecoder open(String path) throws IOException {
        if (regionDecoder == null || !path.equals(this.path)) {
            release();
            regionDecoder = BitmapRegionDecoder.newInstance(path, false);
            this.path = path;
        }
        return regionDecoder;
    }

    /** The region of the image at path, sampled down to about reqWidth x reqHeight; null on error. */
    public synchronized Bitmap decodeRegion(String path, Rect region, int reqWidth, int reqHeight) {
        try {
            BitmapRegionDecoder decoder = open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(region.width(), region.height(), reqWidth, reqHeight);
            return decoder.decodeRegion(region, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The whole image at path fitted to reqWidth x reqHeight; null on error. */
    public Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        return decodeRegion(path, new Rect(0, 0, bounds.outWidth, bounds.outHeight), reqWidth, reqHeight);
    }

    public static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0 && width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public synchronized void release() {
        if (regionDecoder != null) {
            regionDecoder.recycle();
            regionDecoder = null;
        }
        path = null;
    }
}
