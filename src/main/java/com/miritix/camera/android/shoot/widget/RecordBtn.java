/*
 * Draws the shutter button and turns LIVE taps into record callbacks. Progress is a time in ms
 * against max (60000 by default): onDraw turns it into a ring arc from the top, entering RECORDING
 * pushes the current time as a segment start, and deleteStopTime pops it to roll the time back. In
 * LIVE mode addCircleAnim drives setSecond itself over max ms, and leaving RECORDING cancels that
 * animation.
 */
package com.miritix.camera.android.shoot.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miritix.camera.R;
import com.miritix.camera.android.shoot.storage.CameraMode;
import com.miritix.camera.android.shoot.storage.RecordStatus;
import com.miritix.camera.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄按钮：拍照为白色圆，视频为红色圆并在外圈显示录制进度（分段处有分隔），LIVE 点击即录制一段短片。
 * The recorded time (ms) is set from outside with setSecond; reaching the maximum while recording
 * reports onRecordTimeout once. Each segment's start time is kept so the last segment can be
 * taken off again.
 */
public class RecordBtn extends View {

    public interface OnRecordListener {
        void onStopRecord();

        void onStartLiveRecord();

        void onRecordTimeout();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Time (ms) at which each segment began, in order; the last entry is the start of the latest
     * segment.
     */
    private final List<Long> segmentStarts = new ArrayList<>();
    private OnRecordListener onRecordListener;
    private CameraMode recordType = CameraMode.PHOTO;
    private RecordStatus mRecordStatus = RecordStatus.UNSTART;
    private long second;
    private int max = 60000;
    private float ringWidth;
    private int ringColor = Color.WHITE;
    private float innerScale = 1f;
    /**
     * True while the latest segment is drawn dark grey as the one a delete removes; a new segment,
     * a delete or a reset clears it.
     */
    private boolean lastSegmentMarked;
    private ValueAnimator circleAnim;

    public RecordBtn(Context context) {
        this(context, null);
    }

    public RecordBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringWidth = DensityUtil.dpToPx(context, 5.0f);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        onRecordListener = listener;
    }

    /** In LIVE mode a tap starts a clip (or ends the running one) instead of a click. */
    @Override
    public boolean performClick() {
        // While recording a tap stops, in UNSTART it starts a clip, and in STOP or END it is used
        // up with no callback; other modes keep normal click handling.
        if (recordType == CameraMode.LIVE && onRecordListener != null) {
            if (mRecordStatus == RecordStatus.RECORDING) {
                onRecordListener.onStopRecord();
            } else if (mRecordStatus == RecordStatus.UNSTART) {
                onRecordListener.onStartLiveRecord();
            }
            return true;
        }
        return super.performClick();
    }

    public void setRecordType(CameraMode type) {
        recordType = type;
        invalidate();
    }

    public void setRecordStatus(RecordStatus status) {
        // Only the change into RECORDING adds a segment, so setting RECORDING twice adds one; e.g.
        // resuming after 5000 ms appends 5000.
        if (status == RecordStatus.RECORDING && mRecordStatus != RecordStatus.RECORDING) {
            segmentStarts.add(second);
            lastSegmentMarked = false;
        }
        if (status != RecordStatus.RECORDING && circleAnim != null) {
            circleAnim.cancel();
        }
        mRecordStatus = status;
        invalidate();
    }

    public RecordStatus getmRecordStatus() {
        return mRecordStatus;
    }

    public void setSecond(Long second) {
        this.second = second;
        invalidate();
        // Each call at or past max while still RECORDING makes the callback; only a change of
        // status ends the calls.
        if (second >= max && mRecordStatus == RecordStatus.RECORDING && onRecordListener != null) {
            onRecordListener.onRecordTimeout();
        }
    }

    public long getSecond() {
        return second;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    /** Starts a new take: no time, no segments, full-size circle. */
    public void reSetVideoMode() {
        if (circleAnim != null) {
            circleAnim.cancel();
        }
        segmentStarts.clear();
        second = 0;
        lastSegmentMarked = false;
        innerScale = 1f;
        invalidate();
    }

    /** Takes off the last segment; returns the time recorded before it. */
    public Long deleteStopTime() {
        if (!segmentStarts.isEmpty()) {
            // Popping the last start rolls the time back to it; e.g. starts [0, 4000] at 9000 ms
            // give 4000 and leave [0]. With no segments the time stays as it is.
            second = segmentStarts.remove(segmentStarts.size() - 1);
        }
        lastSegmentMarked = false;
        invalidate();
        return second;
    }

    /** Marks the last segment as the one the delete button takes off. */
    public void deleteOne() {
        // Nothing is marked without a segment, which also keeps onDraw from reading an empty list.
        lastSegmentMarked = !segmentStarts.isEmpty();
        invalidate();
    }

    /** The LIVE clip's progress: the ring fills in max ms while the circle shrinks. */
    public void addCircleAnim() {
        circleAnim = ValueAnimator.ofFloat(0f, 1f);
        circleAnim.setDuration(max);
        circleAnim.setInterpolator(new LinearInterpolator());
        circleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // The inner circle shrinks linearly to 70% of its size, and the time passed to
                // setSecond reaches max at the end, where the timeout callback can fire.
                innerScale = 1f - 0.3f * fraction;
                setSecond((long) (fraction * max));
            }
        });
        circleAnim.start();
    }

    /** Back to the full-size circle after a LIVE clip. */
    public void setScal() {
        innerScale = 1f;
        invalidate();
    }

    public void setringWidth(int width) {
        ringWidth = width;
        invalidate();
    }

    /** Colour of the outer ring, chosen to stand out from the preview behind the button. */
    public void setCricleColor(int color) {
        ringColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring's stroke is centred on the radius, so half its width is taken off to keep it
        // inside the view.
        float radius = Math.min(cx, cy) - ringWidth / 2f;
        if (radius <= 0) {
            return;
        }
        int mainColor = ContextCompat.getColor(getContext(), R.color.main_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);

        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (recordType != CameraMode.PHOTO && second > 0) {
            paint.setColor(mainColor);
            // Angles start at -90 (the top) and run clockwise; e.g. 15000 of 60000 ms gives a 90
            // degree arc, and time past max is capped at a full ring.
            canvas.drawArc(arcRect, -90, 360f * Math.min(second, max) / max, false, paint);
            if (lastSegmentMarked) {
                long start = segmentStarts.get(segmentStarts.size() - 1);
                paint.setColor(Color.DKGRAY);
                canvas.drawArc(arcRect, -90 + 360f * start / max, 360f * (Math.min(second, max) - start) / max, false, paint);
            }
            paint.setColor(Color.WHITE);
            for (Long start : segmentStarts) {
                // Each segment start above 0 gets a 2 degree white tick as a separator.
                if (start > 0) {
                    canvas.drawArc(arcRect, -90 + 360f * start / max, 2, false, paint);
                }
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recordType == CameraMode.PHOTO ? Color.WHITE : mainColor);
        float inner = (radius - ringWidth) * innerScale;
        // Only VIDEO while recording draws a rounded square, whose side equals the inner radius
        // and whose corners are an eighth of that side; every other case draws the circle.
        if (mRecordStatus == RecordStatus.RECORDING && recordType == CameraMode.VIDEO) {
            float half = inner / 2f;
            canvas.drawRoundRect(new RectF(cx - half, cy - half, cx + half, cy + half), half / 4, half / 4, paint);
        } else {
            canvas.drawCircle(cx, cy, inner, paint);
        }
    }
}
