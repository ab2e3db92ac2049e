/*
 * Holds five slider values and turns the four colour ones into a single ColorMatrix filter on one
 * shared paint, rebuilt by each colour setter and by setValues. Alpha is set on the same paint
 * directly and takes no part in the matrix or in isChanged. The paint has no filter until a colour
 * setter or setValues runs, so it draws the colours unchanged until then.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * A sticker's colour adjustment: saturation, hue, brightness and contrast as progress 0..100 (50
 * leaves the colours as they are) and alpha 0..100, drawn through getColorFilterPaint.
 */
public class StickerAdjustHelper {

    private int saturation = 50;
    private int hue = 50;
    private int brightness = 50;
    private int contrast = 50;
    private int alpha = 100;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public void setSaturation(int progress) {
        saturation = progress;
        update();
    }

    public void setHue(int progress) {
        hue = progress;
        update();
    }

    public void setBrightness(int progress) {
        brightness = progress;
        update();
    }

    public void setContrast(int progress) {
        contrast = progress;
        update();
    }

    public void setAlpha(int progress) {
        alpha = progress;
        // Progress 40 gives round(102.0) = 102 of 255.
        paint.setAlpha(Math.round(progress * 255 / 100f));
    }

    public int getAlpha() {
        return alpha;
    }

    /** The four colour values, for restoring them with setValues. */
    public int[] getValues() {
        return new int[]{saturation, hue, brightness, contrast};
    }

    /**
     * Expects at least four entries, in the order getValues returns them.
     */
    public void setValues(int[] values) {
        saturation = values[0];
        hue = values[1];
        brightness = values[2];
        contrast = values[3];
        update();
    }

    public boolean isChanged() {
        return saturation != 50 || hue != 50 || brightness != 50 || contrast != 50;
    }

    public Paint getColorFilterPaint() {
        return paint;
    }

    private void update() {
        ColorMatrix matrix = new ColorMatrix();
        // Progress 0 gives 0 (grey), 50 gives 1 and 100 gives 2.
        matrix.setSaturation(saturation / 50f);
        ColorMatrix step = new ColorMatrix();
        // Maps 0..100 to -180..180 degrees; the same turn is applied about each of the three
        // colour axes in turn.
        float degree = (hue - 50) * 3.6f;
        step.setRotate(0, degree);
        matrix.postConcat(step);
        step.setRotate(1, degree);
        matrix.postConcat(step);
        step.setRotate(2, degree);
        matrix.postConcat(step);
        float scale = contrast / 50f;
        // Scaling about 128 keeps mid-grey fixed while contrast changes, and brightness adds up to
        // ±127.5. For contrast 75 and brightness 60, scale is 1.5 and offset is -64 + 25.5 =
        // -38.5, so a channel of 128 becomes 153.5.
        float offset = 128 * (1 - scale) + (brightness - 50) * 2.55f;
        step.set(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
        matrix.postConcat(step);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
