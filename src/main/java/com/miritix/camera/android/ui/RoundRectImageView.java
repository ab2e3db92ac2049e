/*
 * Draws the image view's content clipped to a rounded rectangle the size of the view. The corner
 * radius is computed once in the constructor, while each onDraw rebuilds the clip path from the
 * current width and height, so a resize needs no extra handling.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.miritix.camera.android.util.DensityUtil;

/**
 * An ImageView drawn with rounded corners (5 dp).
 */
public class RoundRectImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels once, e.g. 5 dp at density 3 gives (int) (15 + 0.5) = 15 px.
        radius = DensityUtil.dpToPx(context, 5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The save and restore pair keeps the clip from affecting anything drawn later on the same
        // canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
