/*
 * A GL surface view that draws an evenly spaced white grid over its content. The line counts start
 * from styled attributes, and switchGridlines toggles them between zero and two each. onMeasure
 * records the size that onDraw uses to space the lines.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.miritix.camera.R;

public class CustomGLSurfaceView extends GLSurfaceView {

    //网格层
    @SuppressWarnings("FieldCanBeLocal")
    private int horizontalLines = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private int verticalLines = 0;
    private Paint gridPaint = null;
    //网格是否显示
    boolean gridVisible = false;
    private int lastWidth;
    private int lastHeight;
    private int measuredWidth;
    private int measuredHeight;

    public CustomGLSurfaceView(Context context) {
        this(context, null);
    }

    public CustomGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index: index 0 sets horizontalLines and index 1 sets
        // verticalLines, each keeping its current value when unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridAutoTextureView);
        horizontalLines = ta.getInteger(0, horizontalLines);
        verticalLines = ta.getInteger(1, verticalLines);
        ta.recycle();
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1f);
        // SurfaceView skips onDraw by default, so clearing this flag is what lets the grid be
        // drawn at all.
        setWillNotDraw(false);
    }

    /**
     * 切换网格线显示
     *
     * @return true:显示
     */
    public boolean switchGridlines() {
        if (gridVisible) {
            horizontalLines = 0;
            verticalLines = 0;
        } else {
            horizontalLines = 2;
            verticalLines = 2;
        }
        gridVisible = !gridVisible;
        invalidate();
        return gridVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is split into count + 1 equal parts. With width 1080 and 2 lines, dx is 360 and
        // lines fall at 360 and 720. With zero lines both loops do nothing.
        int dx = lastWidth / (horizontalLines + 1);
        int dy = lastHeight / (verticalLines + 1);

        for (int i = 1; i <= horizontalLines; i++) {
            float x = i * dx;
            canvas.drawLine(x, 0, x, measuredHeight, gridPaint);
        }
        for (int i = 1; i <= verticalLines; i++) {
            float y = i * dy;
            canvas.drawLine(0, y, measuredWidth, y, gridPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, replacing whatever the superclass measured, and keeps
        // them for the grid spacing in onDraw.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        lastWidth = measuredWidth;
        lastHeight = measuredHeight;
    }

}
