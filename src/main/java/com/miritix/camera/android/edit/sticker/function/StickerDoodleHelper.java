package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Doodles on a sticker's picture: a pen in the chosen colour or an eraser, hard or soft edged, of
 * a stroke width in view pixels. Each stroke draws into a copy of the picture and keeps the one
 * before it in the history.
 */
public class StickerDoodleHelper {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapHistory history = new BitmapHistory();
    private String color = "#FFFFFFFF";
    private boolean eraser;
    private boolean softPen;
    private float strokeWidth;
    private boolean showingStrokeWidth;
    private Canvas canvas;
    private float lastX, lastY;

    public StickerDoodleHelper(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void switchToPaint() {
        eraser = false;
    }

    public void switchToEraser() {
        eraser = true;
    }

    public void switchToHardPen() {
        softPen = false;
    }

    public void switchToSoftPen() {
        softPen = true;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** While the width is being chosen the sticker shows a dot of that width. */
    public void setShowingStrokeWidth(boolean showing) {
        showingStrokeWidth = showing;
    }

    public boolean isShowingStrokeWidth() {
        return showingStrokeWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    /**
     * Starts a stroke at (x, y) in the picture's pixels, scale being picture pixels per view pixel.
     * Returns the copy the stroke draws into; the picture itself goes to the history.
     */
    public Bitmap start(Bitmap picture, float x, float y, float scale) {
        Bitmap target = picture.copy(Bitmap.Config.ARGB_8888, true);
        history.push(picture);
        canvas = new Canvas(target);
        float width = strokeWidth * scale;
        paint.setStrokeWidth(width);
        paint.setColor(Color.parseColor(color));
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        paint.setMaskFilter(softPen ? new BlurMaskFilter(width / 4, BlurMaskFilter.Blur.NORMAL) : null);
        lastX = x;
        lastY = y;
        canvas.drawPoint(x, y, paint);
        return target;
    }

    /** Draws the stroke on to (x, y). */
    public void moveTo(float x, float y) {
        if (canvas == null) {
            return;
        }
        canvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
    }

    public void end(float x, float y) {
        moveTo(x, y);
        canvas = null;
    }

    public Bitmap redo(Bitmap current) {
        return history.redo(current);
    }

    public boolean isUndoEmpty() {
        return history.isUndoEmpty();
    }

    public boolean isRedoEmpty() {
        return history.isRedoEmpty();
    }

    /** Whether strokes were drawn since the last save. */
    public boolean isChanged() {
        return !history.isUndoEmpty();
    }

    /** Keeps the strokes: the history is forgotten. */
    public void save() {
        history.clear();
    }
}
