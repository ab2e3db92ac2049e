package com.miritix.camera.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Rects of views in window coordinates, and of pictures fitted into views.
 */
public class ViewRectUtil {

    /** Where the view lies in its window. */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** Where the image view shows its drawable, in window coordinates (empty without a drawable). */
    public static RectF getImageRect(ImageView view) {
        RectF viewRect = getViewRect(view);
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return new RectF(viewRect.left, viewRect.top, viewRect.left, viewRect.top);
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        rect.offset(viewRect.left + view.getPaddingLeft(), viewRect.top + view.getPaddingTop());
        return rect;
    }

    /**
     * Fits the picture whole and centred into the view (which has a size): imageRect gets the part
     * of the view it covers, matrix maps the picture's pixels there.
     */
    public static void fitCenter(View view, Bitmap bitmap, Matrix matrix, RectF imageRect) {
        float scale = Math.min(view.getWidth() * 1f / bitmap.getWidth(), view.getHeight() * 1f / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((view.getWidth() - w) / 2, (view.getHeight() - h) / 2, (view.getWidth() + w) / 2, (view.getHeight() + h) / 2);
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), imageRect, Matrix.ScaleToFit.FILL);
    }
}
