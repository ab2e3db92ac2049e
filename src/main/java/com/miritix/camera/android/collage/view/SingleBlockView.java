package com.miritix.camera.android.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;

/**
 * One cell of the collage: its photo (source) shown as the current picture (the source through
 * the cell's filter), cropped to fill the cell and moved by dragging. A selected cell gets a
 * border; a cell "in change" (a drop target while another is dragged) is tinted.
 */
public class SingleBlockView extends AppCompatImageView {
    private Bitmap sourceBitmap;
    private Bitmap currentBitmap;
    private final Matrix imageMatrix = new Matrix();
    private boolean inChange;
    private boolean editSelected;
    private final Paint borderPaint = new Paint();
    private final Paint changePaint = new Paint();

    public SingleBlockView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(0xFFFD3987);
        changePaint.setColor(0x55FD3987);
    }

    public void setBitmaps(Bitmap source, Bitmap current) {
        boolean sameSize = currentBitmap != null && current != null
                && currentBitmap.getWidth() == current.getWidth() && currentBitmap.getHeight() == current.getHeight();
        sourceBitmap = source;
        currentBitmap = current;
        setImageBitmap(current);
        if (!sameSize) {
            fitCenterCrop();
        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** The current picture, scaled down so its longer side is at most maxSize. */
    public Bitmap getCurrentBitmap(int maxSize) {
        if (currentBitmap == null) {
            return null;
        }
        float scale = Math.min(1f, maxSize / (float) Math.max(currentBitmap.getWidth(), currentBitmap.getHeight()));
        return Bitmap.createScaledBitmap(currentBitmap, Math.max(1, (int) (currentBitmap.getWidth() * scale)),
                Math.max(1, (int) (currentBitmap.getHeight() * scale)), true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenterCrop();
    }

    private void fitCenterCrop() {
        if (currentBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.max(getWidth() / (float) currentBitmap.getWidth(), getHeight() / (float) currentBitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - currentBitmap.getWidth() * scale) / 2, (getHeight() - currentBitmap.getHeight() * scale) / 2);
        setImageMatrix(imageMatrix);
    }

    /** Moves the photo inside the cell, never so far that the cell shows a gap. */
    public void panBy(float dx, float dy) {
        if (currentBitmap == null) {
            return;
        }
        float[] v = new float[9];
        imageMatrix.getValues(v);
        float w = currentBitmap.getWidth() * v[Matrix.MSCALE_X], h = currentBitmap.getHeight() * v[Matrix.MSCALE_Y];
        float x = Math.min(0, Math.max(getWidth() - w, v[Matrix.MTRANS_X] + dx));
        float y = Math.min(0, Math.max(getHeight() - h, v[Matrix.MTRANS_Y] + dy));
        imageMatrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
        setImageMatrix(imageMatrix);
    }

    public void setInChange(boolean inChange) {
        this.inChange = inChange;
        invalidate();
    }

    public void setEditSelected(boolean selected) {
        this.editSelected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inChange) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), changePaint);
        }
        if (editSelected) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }
}
