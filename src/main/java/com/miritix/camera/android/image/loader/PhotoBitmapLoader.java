package com.miritix.camera.android.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads a picked photo for editing: decoded from its path (or its Uri when it has no path),
 * sampled down so the longer side is at most MAX_SIZE, turned upright by the photo's degree, and
 * returned as a mutable ARGB_8888 bitmap. Null when it can't be read.
 */
public class PhotoBitmapLoader {

    public static final int MAX_SIZE = 2048;

    public static Bitmap loadBitmap(PhotoSourceBean bean) {
        return loadBitmap(bean, 1);
    }

    /**
     * For a collage of count photos: each one gets MAX_SIZE / sqrt(count) as its longer side.
     */
    public static Bitmap loadBitmap(PhotoSourceBean bean, int count) {
        if (bean == null) {
            return null;
        }
        int maxSize = (int) (MAX_SIZE / Math.sqrt(Math.max(1, count)));
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(bean, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = decode(bean, options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, maxSize * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(bean.getDegree());
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (!result.isMutable() || result.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
                if (result != bitmap) {
                    result.recycle();
                }
                result = copy;
            }
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One bitmap per source, in order; stops at the first that fails, so the list is then shorter.
     */
    public static ArrayList<Bitmap> loadBitmaps(ArrayList<PhotoSourceBean> beans) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (PhotoSourceBean bean : beans) {
            Bitmap bitmap = loadBitmap(bean, beans.size());
            if (bitmap == null) {
                break;
            }
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    private static Bitmap decode(PhotoSourceBean bean, BitmapFactory.Options options) throws Exception {
        if (bean.getPath() != null) {
            return BitmapFactory.decodeFile(bean.getPath(), options);
        }
        Uri uri = bean.getUri();
        if (uri == null) {
            return null;
        }
        InputStream in = CameraApp.getApplication().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
