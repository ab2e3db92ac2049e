/*
 * Draws a progress ring: a translucent white circle within the padding, with a white arc over it
 * sweeping clockwise from the top in proportion to a 0..100 value. setProgress clamps the value
 * and redraws. The ring takes the view's shape, so a non-square view gives an ellipse.
 */
package com.miritix.camera.android.edit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miritix.camera.android.util.DensityUtil;

/**
 * A download progress ring: a faint circle with the done part (0..100) drawn over it from the top.
 */
public class ProgressCircleView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 2dp, converted to pixels so the ring looks the same thickness on any
        // screen density.
        float stroke = DensityUtil.dpToPx(context, 2f);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped so the sweep stays within a full turn: 150 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke so the stroke, which is centred on the path, is not
        // clipped at the view edges.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(oval, trackPaint);
        // Starts at -90 degrees, the top. Each percent is 3.6 degrees, so 25 sweeps 90 degrees to
        // the right-hand side.
        canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
    }
}
