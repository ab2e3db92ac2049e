package com.miritix.camera.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Bitmap helpers: rounded drawables and crops to an aspect ratio.
 */
public class BitmapUtils {

    /** A drawable of the bitmap with corners rounded by radiusDp. */
    public static RoundedBitmapDrawable toRoundedDrawable(Context context, Bitmap bitmap, float radiusDp) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(DensityUtil.dpToPx(context, radiusDp));
        drawable.setAntiAlias(true);
        return drawable;
    }

    /** Shrinks rect around its centre to the largest part with width / height == ratio. */
    public static void cropToRatio(Rect rect, float ratio) {
        int width = rect.width();
        int height = rect.height();
        if (width * 1f / height > ratio) {
            int newWidth = (int) (height * ratio);
            rect.left += (width - newWidth) / 2;
            rect.right = rect.left + newWidth;
        } else {
            int newHeight = (int) (width / ratio);
            rect.top += (height - newHeight) / 2;
            rect.bottom = rect.top + newHeight;
        }
    }
}
