package com.miritix.camera.android.util;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Rects of views in window coordinates.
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
}
