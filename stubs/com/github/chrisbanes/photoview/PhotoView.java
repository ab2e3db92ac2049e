// Stand-in for PhotoView (com.github.chrisbanes:PhotoView 2.x, not served here, and the app uses a
// fork): an ImageView whose image matrix its PhotoViewAttacher changes on zoom and drag, with the
// fork's setImageBitmap(Bitmap, boolean).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(attacher);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /**
     * Shows the bitmap. With layout set, or when the image size changes, the image is fitted into
     * the view anew; otherwise the current zoom and drag are kept (e.g. for an edited copy).
     */
    public void setImageBitmap(Bitmap bm, boolean layout) {
        // ImageView may reuse its drawable for the new bitmap, so the old size is read first.
        Drawable old = getDrawable();
        int oldWidth = old == null ? -1 : old.getIntrinsicWidth();
        int oldHeight = old == null ? -1 : old.getIntrinsicHeight();
        super.setImageBitmap(bm);
        Drawable shown = getDrawable();
        if (layout || shown == null || oldWidth != shown.getIntrinsicWidth() || oldHeight != shown.getIntrinsicHeight()) {
            attacher.update();
        }
    }

    public void setMaximumScale(float maximumScale) {
        attacher.setMaximumScale(maximumScale);
    }

    public void setMediumScale(float mediumScale) {
        attacher.setMediumScale(mediumScale);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        attacher.setOnSingleFlingListener(listener);
    }
}
