/*
 * Touch layer over the camera preview: every event first goes to a ScaleGestureDetector, then
 * onTouchEvent tells a tap from a pinch or a drag. On a usable tap it draws a square mark at the
 * spot, hides it again after a second, and passes the listener a square around the spot to focus
 * on; notifyFocusChange later recolours the mark. The listener gets each scale step and onRelease
 * at the end of every gesture.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 预览上的触摸层：单击对焦（画对焦框），双指缩放。
 * A tap is first offered to the listener's onTap; only when it is not used up is the tapped
 * spot focused.
 */
public class FocusView extends View {

    public interface OnFocusListener {
        void onFocus(Rect rect, boolean saveAeGridlineSwitch);

        void onScale(ScaleGestureDetector detector);

        boolean onTap();

        void onRelease();
    }

    /**
     * How long (ms) a mark stays visible after startDrawFocus; each new mark restarts this
     * countdown.
     */
    private static final long MARK_TIME = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int markRadius;
    private final int touchSlop;
    private OnFocusListener listener;
    private boolean focusEnable = true;
    /**
     * Set by the scale detector during a pinch and cleared on each ACTION_DOWN, so a pinch never
     * ends as a tap.
     */
    private boolean scaling;
    private float downX, downY;
    private int markX, markY;
    private boolean markVisible;
    private boolean focused;
    private final Runnable hideMark = new Runnable() {
        @Override
        public void run() {
            markVisible = false;
            invalidate();
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Half the side of a 75 dp square; e.g. density 2 gives a 150 px side and a radius of 75.
        markRadius = (int) (density * 75.0f) / 2;
        // Movement under 10 dp between down and up still counts as a tap.
        touchSlop = (int) (density * 10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density * 1.5f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;
                if (listener != null) {
                    listener.onScale(detector);
                }
                return true;
            }
        });
    }

    public void setOnFocusChangeListener(OnFocusListener listener) {
        this.listener = listener;
    }

    public void setFocusEnable(boolean enable) {
        focusEnable = enable;
    }

    /** Shows the focus mark at the point (not yet focused). */
    public void startDrawFocus(int x, int y) {
        markX = x;
        markY = y;
        focused = false;
        markVisible = true;
        // Removing the pending hide first keeps an earlier mark's timer from hiding this new mark
        // early.
        removeCallbacks(hideMark);
        postDelayed(hideMark, MARK_TIME);
        invalidate();
    }

    /** Moves the mark to the point and shows whether focus is reached (green) or not (white). */
    public void notifyFocusChange(int x, int y, boolean success) {
        markX = x;
        markY = y;
        focused = success;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including the down that starts a pinch, before the tap
        // logic below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = !scaling && Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop;
                // onTap is asked before focusEnable is checked, so it can use up a tap even while
                // focusing is off; with no listener a tap does nothing.
                if (tap && listener != null && !listener.onTap() && focusEnable) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    startDrawFocus(x, y);
                    // The focus area is the mark's own square in view pixels; e.g. a tap at (300,
                    // 400) with radius 75 gives Rect(225, 325, 375, 475).
                    listener.onFocus(new Rect(x - markRadius, y - markRadius, x + markRadius, y + markRadius), false);
                }
                if (listener != null) {
                    listener.onRelease();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRelease();
                }
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markVisible) {
            paint.setColor(focused ? Color.GREEN : Color.WHITE);
            canvas.drawRect(markX - markRadius, markY - markRadius, markX + markRadius, markY + markRadius, paint);
        }
    }
}
