/*
 * Swells the photo inside two draggable circles, keeping three bitmaps: originalBitmap as it came
 * in (for compare and reset), baseBitmap that each swell reads from, and currentBitmap, the shown
 * result. doBreast always recomputes from baseBitmap, so moving the slider replaces the last swell
 * instead of adding to it. The circles live in view coordinates; they are placed on a draw when
 * beans is null, and doBreast converts them into bitmap pixels through imageRect. Touching a
 * circle after a swell turns currentBitmap into the new base and asks the host to reset its
 * slider.
 */
package com.miritix.camera.android.edit.body.sexy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.body.renderscript.StatusListener;
import com.miritix.camera.android.edit.body.sexy.SexyBean;
import com.miritix.camera.android.util.ViewRectUtil;

/**
 * Shape ("sexy") view: the photo with two circles the user drags (or resizes by the handle); the
 * strength slider swells the photo inside both circles. Moving a circle after a swell keeps the
 * swell and starts the slider again from 0.
 */
public class SexyView extends View {

    private Bitmap originalBitmap;
    private Bitmap baseBitmap;
    private Bitmap currentBitmap;
    private int progress;
    /**
     * Gates both drawing the circles and taking touches.
     */
    private boolean needDrawBeans;
    private boolean circleVisible = true;
    private boolean showOriginal;
    /**
     * In view coordinates; null until the next draw places them.
     */
    private SexyBean[] beans;
    private SexyBean touchedBean;
    /**
     * True when the touch started on a handle (resize), false on the circle itself (move).
     */
    private boolean scaling;
    /**
     * The previous touch point, used for the move and resize deltas.
     */
    private float lastX, lastY;
    /**
     * Where the photo lies in the view, filled by fitCenter on each draw.
     */
    private final RectF imageRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StatusListener statusListener;

    public SexyView(Context context) {
        this(context, null);
    }

    public SexyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(Color.WHITE);
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /** With reset true the circles are placed again. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        // Base and result are set to the same bitmap, so an earlier swell is dropped and the next
        // doBreast starts from this one.
        baseBitmap = bitmap;
        currentBitmap = bitmap;
        if (reset) {
            // New circles are placed on the next draw.
            beans = null;
        }
        invalidate();
    }

    public Bitmap getSrcBitmap() {
        return currentBitmap;
    }

    public void setNeedDrawBeans(boolean need) {
        needDrawBeans = need;
        invalidate();
    }

    public void setCircleVisiable(boolean visible) {
        circleVisible = visible;
        invalidate();
    }

    /** Strength 0..100; applied by doBreast. */
    public void setProgress(int progress) {
        // Only stored; nothing changes on screen until doBreast.
        this.progress = progress;
    }

    /** Swells the base photo inside both circles by the current strength. */
    public void doBreast() {
        // The circles are placed on the first draw, so before that this does nothing.
        if (baseBitmap == null || beans == null) {
            return;
        }
        // The result starts as a copy, so pixels outside the circles stay; swell reads from
        // baseBitmap, so each circle samples the unswollen photo, and where circles overlap the
        // later one's pixels win.
        Bitmap result = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // View-to-bitmap factor from the widths, used for both axes; for example a 1000px wide
        // photo shown 500px wide gives 2, so a centre 100 view pixels right of imageRect.left is
        // bitmap x 200.
        float scale = baseBitmap.getWidth() / imageRect.width();
        for (SexyBean bean : beans) {
            RectF r = bean.getBeanRect();
            swell(baseBitmap, result, (r.centerX() - imageRect.left) * scale, (r.centerY() - imageRect.top) * scale,
                    r.width() / 2 * scale, progress / 100f * 0.5f);
        }
        currentBitmap = result;
        invalidate();
    }

    /**
     * Each pixel within radius r of the center takes the pixel nearer the center by
     * (1 - strength * (1 - (d/r)^2)), so the middle grows most and the edge not at all.
     */
    static void swell(Bitmap src, Bitmap dst, float cx, float cy, float r, float strength) {
        int w = src.getWidth(), h = src.getHeight();
        // Only the circle's bounding box, clipped to the bitmap, is visited.
        int left = Math.max(0, (int) (cx - r)), right = Math.min(w - 1, (int) (cx + r));
        int top = Math.max(0, (int) (cy - r)), bottom = Math.min(h - 1, (int) (cy + r));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - cx, dy = y - cy;
                // Squared distance as a fraction of r squared; 1 or more lies outside the circle.
                float d2 = (dx * dx + dy * dy) / (r * r);
                if (d2 >= 1f) {
                    continue;
                }
                // With strength 0.5, a pixel at the centre gets f = 0.5, so one 10px out samples
                // the pixel 5px out (twice the size); at d2 = 0.75, f = 0.875; towards the edge f
                // reaches 1.
                float f = 1f - strength * (1f - d2);
                int sx = Math.min(w - 1, Math.max(0, Math.round(cx + dx * f)));
                int sy = Math.min(h - 1, Math.max(0, Math.round(cy + dy * f)));
                dst.setPixel(x, y, src.getPixel(sx, sy));
            }
        }
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    /** Back to the photo as it came in, circles placed again. */
    public void reset() {
        // A copy, so later swells never write into originalBitmap.
        baseBitmap = originalBitmap == null ? null : originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = baseBitmap;
        beans = null;
        progress = 0;
        invalidate();
    }

    public void destory() {
        originalBitmap = null;
        baseBitmap = null;
        currentBitmap = null;
        beans = null;
        needDrawBeans = false;
        invalidate();
    }

    private void updateImageRect() {
        Bitmap bitmap = currentBitmap;
        // Before layout, or with no photo, the rect and circles stay as they were.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ViewRectUtil.fitCenter(this, bitmap, matrix, imageRect);
        if (beans == null) {
            // The rects given span the left and right halves of the photo at its vertical centre,
            // with zero height.
            float cy = imageRect.centerY();
            beans = new SexyBean[]{
                    new SexyBean(new RectF(imageRect.left, cy, imageRect.centerX(), cy)),
                    new SexyBean(new RectF(imageRect.centerX(), cy, imageRect.right, cy))};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateImageRect();
        // Compare mode shows the photo as it came in and hides the circles.
        Bitmap shown = showOriginal ? originalBitmap : currentBitmap;
        if (shown != null) {
            canvas.drawBitmap(shown, matrix, bitmapPaint);
        }
        if (needDrawBeans && circleVisible && !showOriginal && beans != null) {
            for (SexyBean bean : beans) {
                bean.drawBean(canvas, imageRect, imageRect);
                RectF handle = bean.getHandleRect();
                canvas.drawCircle(handle.centerX(), handle.centerY(), handle.width() / 2, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches pass through when there are no circles, the circles are hidden, or compare is
        // on.
        if (beans == null || !needDrawBeans || showOriginal) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedBean = null;
                for (SexyBean bean : beans) {
                    // A handle hit takes over from any earlier circle hit; a circle body is only
                    // taken when nothing was chosen yet.
                    if (bean.getHandleRect().contains(x, y)) {
                        touchedBean = bean;
                        scaling = true;
                    } else if (touchedBean == null && bean.getBeanRect().contains(x, y)) {
                        touchedBean = bean;
                        scaling = false;
                    }
                }
                if (touchedBean == null) {
                    return false;
                }
                if (progress > 0) {
                    // the swell so far stays; the slider starts again
                    baseBitmap = currentBitmap;
                    progress = 0;
                    if (statusListener != null) {
                        statusListener.onResetRequested(true);
                    }
                }
                if (statusListener != null) {
                    statusListener.onStatusChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedBean != null) {
                    if (scaling) {
                        touchedBean.scaleByTouch(lastX, lastY, x, y);
                        // Called after each resize step so the circle keeps its minimum width.
                        touchedBean.enforceMinWidth();
                    } else {
                        // Moves by the distance since the last event.
                        touchedBean.moveBy(x - lastX, y - lastY);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedBean = null;
                if (statusListener != null) {
                    statusListener.onStatusChanged(false);
                }
                break;
        }
        // Updated after every handled event, ACTION_DOWN included, so the first move measures from
        // the press point.
        lastX = x;
        lastY = y;
        return true;
    }
}
