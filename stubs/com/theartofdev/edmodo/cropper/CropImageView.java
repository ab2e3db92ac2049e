// Stand-in for CropImageView (com.theartofdev.edmodo:android-image-cropper 2.x, not served here):
// an ImageView showing its bitmap fitted, with a crop rectangle over it that a drag moves (inside)
// or resizes (near an edge), held to the aspect ratio if one is set; getCroppedImage cuts the
// bitmap to that rectangle.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Unlike the library's view, which can rotate its image, applies that rotation in getCroppedImage
 * and draws guidelines and corner marks on its crop window, this stub never rotates, cuts the
 * bitmap exactly as it was set and draws only a plain frame over a shaded surround.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;
    // The crop rectangle in bitmap pixels, and the same on screen.
    private final RectF cropRect = new RectF();
    private final RectF shownRect = new RectF();
    // 0 for a free rectangle.
    private int aspectRatioX;
    private int aspectRatioY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetCropRect();
    }

    public void clearImage() {
        setImageBitmap(null);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public void clearAspectRatio() {
        aspectRatioX = 0;
        aspectRatioY = 0;
    }

    /**
     * The whole image, or the largest centred rectangle of the aspect ratio.
     */
    public void resetCropRect() {
        cropRect.setEmpty();
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (aspectRatioX > 0) {
                float scale = Math.min(width / aspectRatioX, height / aspectRatioY);
                width = aspectRatioX * scale;
                height = aspectRatioY * scale;
            }
            cropRect.set(0, 0, width, height);
            cropRect.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
        }
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect();
        cropRect.round(rect);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        mapCropRect();
        canvas.drawRect(0, 0, getWidth(), shownRect.top, shadePaint);
        canvas.drawRect(0, shownRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shownRect.top, shownRect.left, shownRect.bottom, shadePaint);
        canvas.drawRect(shownRect.right, shownRect.top, getWidth(), shownRect.bottom, shadePaint);
        canvas.drawRect(shownRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mapCropRect();
            float edge = 24 * getResources().getDisplayMetrics().density;
            boolean near = x > shownRect.left - edge && x < shownRect.right + edge
                    && y > shownRect.top - edge && y < shownRect.bottom + edge;
            dragLeft = near && Math.abs(x - shownRect.left) < edge;
            dragRight = near && Math.abs(x - shownRect.right) < edge;
            dragTop = near && Math.abs(y - shownRect.top) < edge;
            dragBottom = near && Math.abs(y - shownRect.bottom) < edge;
            dragMove = near && !dragLeft && !dragRight && !dragTop && !dragBottom;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            moveCropRect((x - lastX) / values[Matrix.MSCALE_X], (y - lastY) / values[Matrix.MSCALE_Y]);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void mapCropRect() {
        getImageMatrix().mapRect(shownRect, cropRect);
        shownRect.offset(getPaddingLeft(), getPaddingTop());
    }

    private void moveCropRect(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (dragMove) {
            cropRect.offset(Math.max(-cropRect.left, Math.min(width - cropRect.right, dx)),
                    Math.max(-cropRect.top, Math.min(height - cropRect.bottom, dy)));
            return;
        }
        float min = Math.min(width, height) / 10;
        if (dragLeft) {
            cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
        }
        if (dragRight) {
            cropRect.right = Math.min(width, Math.max(cropRect.left + min, cropRect.right + dx));
        }
        if (dragTop) {
            cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
        }
        if (dragBottom) {
            cropRect.bottom = Math.min(height, Math.max(cropRect.top + min, cropRect.bottom + dy));
        }
        if (aspectRatioX > 0) {
            // The dragged side leads; the opposite sides stay put, and the rectangle shrinks to
            // the room it has.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float newWidth = dragLeft || dragRight ? cropRect.width() : cropRect.height() * ratio;
            float roomWidth = dragLeft ? cropRect.right : width - cropRect.left;
            float roomHeight = dragTop ? cropRect.bottom : height - cropRect.top;
            newWidth = Math.min(newWidth, Math.min(roomWidth, roomHeight * ratio));
            if (dragLeft) {
                cropRect.left = cropRect.right - newWidth;
            } else {
                cropRect.right = cropRect.left + newWidth;
            }
            if (dragTop) {
                cropRect.top = cropRect.bottom - newWidth / ratio;
            } else {
                cropRect.bottom = cropRect.top + newWidth / ratio;
            }
        }
    }
}
