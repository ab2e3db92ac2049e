/*
 * Displays a zoomable photo and turns a single-finger drag into a local warp that pushes pixels
 * from the touch-down point toward the lift point, while multi-finger gestures still zoom and pan
 * through the PhotoView attacher. On lift, addSlimStep converts the drag into SlimParams in bitmap
 * pixels, and applyEffect runs WarpFilter on a pool thread. onEffectApplied then posts the result
 * back to the UI thread. Each applied step pushes its params on undoStack and the bitmap it
 * replaced on bitmapHistory, so the two stacks move in pairs; undo pops both, and redo reruns
 * stored params on the current bitmap. Layout rectangles are built once per bitmap size in
 * initRect and follow zoom through the matrix listener, which keeps visibleRect current.
 */
package com.miritix.camera.android.edit.body.slim.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.body.renderscript.OperationListener;
import com.miritix.camera.android.edit.body.renderscript.StatusListener;
import com.miritix.camera.android.edit.body.renderscript.WarpFilter;
import com.miritix.camera.android.edit.body.slim.model.SlimParams;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.DialogUtil;
import com.miritix.camera.android.util.MathUtil;
import com.miritix.camera.android.util.ViewRectUtil;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Stack;

public class SlimView extends PhotoView implements View.OnTouchListener  {
    /**
     * Starting brush radius in view pixels; setProgress later replaces it.
     */
    private static final int defaultRadius = DensityUtil.dpToPx(CameraApp.getApplication(), 30f);//默认尺寸
    /**
     * Upper bound for circleSize, which is also limited by the shorter side of the image.
     */
    private static final float maxCircleSize = DensityUtil.dpToPx(CameraApp.getApplication(), 80f);// 最大的尺寸

    private Paint strokePaint;
    private Paint highlightPaint;
    private Paint cursorPaint;

    // 1：单指按下后正在拖动瘦身；0：其他状态
    private int touchState;
    private boolean initialized = false;

    private ProgressDialog progressDialog;
    private boolean isProcessing;

    /**
     * Warp center in view coordinates, written by computeCirclePoint and read by addSlimStep.
     */
    private float pointX, pointY;
    /**
     * Latest finger position, used to place the cursor circle in onDraw.
     */
    private float touchX, touchY;

    /**
     * imageRect is the fit-centered image box inside the view, drawableRect is the drawable's
     * intrinsic pixel size, viewRect is the view bounds, and visibleRect is the on-screen
     * rectangle of the image at the current zoom.
     */
    private RectF imageRect, drawableRect, viewRect, visibleRect, cornerRect, shadowRect, tempRect;
    private float circleSize;
    /**
     * Chooses whether the matrix listener places cornerRect in the top-left or top-right corner.
     */
    private boolean isLeftSide = true;

    // 原始的图片
    private Bitmap originalBitmap;
    // 效果图片
    private Bitmap currentBitmap;

    /**
     * Set when the oldest history entry is dropped, so isChanged stays true even after every
     * remaining step is undone.
     */
    private boolean isModified;

    // record parameters, used for redo
    private Stack<SlimParams> undoStack, redoStack;
    /**
     * Parallel to undoStack: each entry is the bitmap shown before the matching step, and it is
     * restored by undo.
     */
    private Stack<Bitmap> bitmapHistory;

    private Paint borderPaint, shadowPaint, fillPaint;
    private boolean statusEnabled = false;
    /**
     * radius is the brush radius in view pixels, used for the cursor, the magnifier circle and the
     * step length in computeCirclePoint.
     */
    private float downX, downY, radius = defaultRadius;// 绘制手指点的前一个状态的x、y坐标
    private boolean showMagnifier = false;
    private boolean drawCurrentCircle;
    /**
     * Inset, in pixels, that keeps cornerRect off the view edge; strokePaint uses twice this as
     * its width.
     */
    private int edgeOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 2f);
    private OperationListener operationListener;
    private StatusListener statusListener;

    /**
     * Consumes every fling so that a quick single-finger drag does not also trigger PhotoView's
     * fling handling.
     */
    OnSingleFlingListener singleFlingListener = new OnSingleFlingListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // do nothing
            return true;
        }
    };

    public SlimView(Context context) {
        this(context, null);
    }

    public SlimView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlimView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
        initPaint();
    }

    private void init() {
        // Runs on each zoom or pan: visibleRect tracks the displayed image, and circleSize shrinks
        // when the image on screen becomes smaller than maxCircleSize.
        setOnMatrixChangeListener(new OnMatrixChangedListener() {

            @Override
            public void onMatrixChanged(RectF rect) {
                if (visibleRect == null) {
                    visibleRect = new RectF();
                }
                visibleRect.set(rect);
                circleSize = Math.min(visibleRect.width(), maxCircleSize);
                circleSize = Math.min(visibleRect.height(), circleSize);
                if (isLeftSide) {
                    cornerRect.set(0, 0, circleSize, circleSize);
                    cornerRect.offset(edgeOffset, edgeOffset);
                } else {
                    // For the right-hand corner, the box is aligned to the right edge of viewRect
                    // and then moved by the inset toward the top-left.
                    cornerRect.set(viewRect.width() - circleSize, 0, viewRect.width(), circleSize);
                    cornerRect.offset(-edgeOffset, -edgeOffset);
                }

            }
        });
        setOnSingleFlingListener(singleFlingListener);
        setOnTouchListener(this);
    }

    private void initPaint() {
        // Without this, a view can skip onDraw, and the cursor and magnifier would never be
        // painted.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Allows zooming up to eight times, so fine areas can be edited with a small brush.
        setMaximumScale(8);
        setMediumScale(1);

        undoStack = new Stack<SlimParams>();
        redoStack = new Stack<SlimParams>();
        bitmapHistory = new Stack<Bitmap>();

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 1f));// 设置1dp的线宽

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(edgeOffset * 2);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.parseColor("#33000000"));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.parseColor("#99FFFFFF"));
        highlightPaint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 2f));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 2f));

        cornerRect = new RectF();
        tempRect = new RectF();
        shadowRect = new RectF();
    }

    /**
     * 设置原始bitmap
     */
    public void setOriginalBitmap(final Bitmap bitmap) {
        // Only stores the bitmap for showOriginalBitmap; it is not displayed. Loading a new source
        // also discards all undo, redo and bitmap history.
        originalBitmap = bitmap;
        bitmapHistory.clear();
        undoStack.clear();
        redoStack.clear();
        isModified = false;
    }

    /**
     * 重写photoview的setImageBitmap方法
     */
    @Override
    public void setImageBitmap(final Bitmap bitmap, final boolean showCurrentBitmap) {
        // When the old bitmap is missing or the new one differs in size, initialized is cleared so
        // that the next onLayout rebuilds the rectangles. A warp result that keeps the same size
        // reuses them.
        super.setImageBitmap(bitmap, showCurrentBitmap);
        if (currentBitmap == null || bitmap == null || (currentBitmap != bitmap && (currentBitmap.getWidth() != bitmap.getWidth() || currentBitmap.getHeight() != bitmap.getHeight()))) {
            initialized = false;
        }
        currentBitmap = bitmap;
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rectangles are built only after layout, when the view has its final bounds and a usable
        // bitmap is set.
        if (!initialized && currentBitmap != null && !currentBitmap.isRecycled()) {
            initRect(ViewRectUtil.getViewRect(this));
            // Makes the attacher recompute its matrix for the new drawable, which also fires the
            // matrix listener and sets visibleRect.
            getAttacher().update();
        }
    }

    public void initRect(final RectF viewRect) {
        if (initialized) {
            return;
        }
        this.viewRect = viewRect;
        computeImageRect(viewRect);

        // Intrinsic drawable size serves as the bitmap-pixel reference for the view-to-bitmap
        // scale used in addSlimStep and getRealRadius.
        drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // Example: a 1080x810 imageRect gives circleSize equal to maxCircleSize, unless
        // maxCircleSize is larger than 810, in which case it is 810.
        circleSize = Math.min(imageRect.width(), maxCircleSize);
        circleSize = Math.min(imageRect.height(), circleSize);
        cornerRect.set(0, 0, circleSize, circleSize);
        cornerRect.offset(edgeOffset, edgeOffset);
        isLeftSide = true;
        initialized = true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing a recycled bitmap throws, so the method returns before PhotoView paints the
        // image.
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
        if (!initialized || currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        final int save = canvas.save();
        // Clipping to visibleRect keeps the cursor and magnifier from being drawn outside the
        // image.
        canvas.clipRect(visibleRect);
        if (showMagnifier) {
            // draw magnifier
            final float inset = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
            // tempRect becomes the view bounds moved to the origin, so its center is the view's
            // center in local drawing coordinates.
            tempRect.set(viewRect);
            tempRect.offset(-viewRect.left, -viewRect.top);
            // The magnifier is a 100dp translucent rounded square centered in the view, with a
            // white circle showing the current brush radius.
            final float l = tempRect.centerX() - inset;
            final float t = tempRect.centerY() - inset;
            final float r = tempRect.centerX() + inset;
            final float b = tempRect.centerY() + inset;
            final float radius = DensityUtil.dpToPx(CameraApp.getApplication(), 10f);

            shadowPaint.setColor(Color.parseColor("#33000000"));
            shadowRect.set(l, t, r, b);
            canvas.drawRoundRect(shadowRect, radius, radius, shadowPaint);

            shadowPaint.setColor(Color.WHITE);
            canvas.drawCircle(tempRect.centerX(), tempRect.centerY(), SlimView.this.radius, shadowPaint);

            // shadowPaint is reset to the translucent color because drawCursor fills the cursor
            // with it.
            shadowPaint.setColor(Color.parseColor("#33000000"));

        }
        // Keeps the cursor on the image: for example, with visibleRect.left at 100 and touchX at
        // 40, the circle is drawn at x 100.
        final float showX = Math.min(visibleRect.right, Math.max(visibleRect.left, touchX));
        final float showY = Math.min(visibleRect.bottom, Math.max(visibleRect.top, touchY));
        if (drawCurrentCircle) {
            drawCursor(canvas, showX, showY, cursorPaint);
        }
        canvas.restoreToCount(save);

    }

    private void drawCursor(final Canvas canvas, final float x, final float y, final Paint paint) {
        // The cursor is a translucent dark disc followed by an outline in the given paint, both
        // with the brush radius.
        canvas.drawCircle(x, y, radius, shadowPaint);
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * Finds the point that lies length pixels from the from-point in the direction of the
     * to-point, which becomes the warp center.
     */
    private void computeCirclePoint(final float fromX, final float fromY, final float toX, final float toY, final float length) {
        //假设圆心是（x，y）半径是r,圆上一点p,p与x轴夹角A，则px=x+rcosA; py=y+rsinA
        if (toX == fromX) {
            // A vertical drag is handled separately because the atan below would divide by zero.
            // Example: from (200,300) toward (200,500) with length 30 gives (200,330).
            pointX = fromX;
            if (toY > fromY) {
                pointY = fromY + length;
            } else {
                pointY = fromY - length;
            }
        } else {
            final float xLen = toX - fromX;
            final float yLen = toY - fromX;
            final int location = MathUtil.getLocation(xLen, yLen);
            // atan only returns angles between minus and plus ninety degrees, so its cosine is
            // never negative. The location value decides whether the offset is added or
            // subtracted, to tell apart opposite directions.
            final double angle = Math.atan((toY - fromY) / (xLen));
            final double lengthY = length * Math.sin(angle);
            final double sizeX = length * Math.cos(angle);

            if (location == 4 || location == 1) {
                pointX = (float) (fromX + sizeX);
                pointY = (float) (fromY + lengthY);
            } else {
                pointX = (float) (fromX - sizeX);
                pointY = (float) (fromY - lengthY);
            }
        }
        // Each axis is checked on its own: a coordinate outside the image falls back to the
        // touch-down coordinate, so the warp center stays on the picture.
        if (pointX < visibleRect.left || pointX > visibleRect.right) {
            pointX = downX;
        }
        if (pointY < visibleRect.top || pointY > visibleRect.bottom) {
            pointY = downY;
        }

        invalidate();
    }

    /**
     * Converts the brush radius to bitmap pixels and widens it by 1.8. Example: a 2000px drawable
     * shown 1000px wide gives scale 2, so a radius of 30 becomes 108.
     */
    private float getRealRadius() {
        final float scale = drawableRect.width() / visibleRect.width();
        return radius * scale * 1.8f;
    }

    public void setProgress(final int progress) {
        // The progress value is used directly as the radius in view pixels.
        radius = progress;
        invalidate();
    }

    public void setDrawCurrentCircle(final boolean drawCurrentCircle) {
        this.drawCurrentCircle = drawCurrentCircle;
        // Listeners are notified only while statusEnabled is set; the redraw still happens either
        // way.
        if (statusListener != null && statusEnabled) {
            statusListener.onStatusChanged(drawCurrentCircle);
        }
        invalidate();
    }

    public void setOperationListener(final OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setStatusListener(final StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 注意：FROM提到TO，
     * 此function使用于用户进行编辑的两点之间生成效果图.
     */
    private void addSlimStep(final float fromPointX, final float fromPointY, final float toPointX, final float toPointY) {
        // Fills pointX and pointY before they are converted to bitmap coordinates below.
        computeCirclePoint(fromPointX, fromPointY, toPointX, toPointY, radius);
        SlimParams params = new SlimParams();

        // 换算到原图上的坐标
        final float scale = drawableRect.width() / visibleRect.width();
        final int fPointX = (int) ((fromPointX - visibleRect.left) * scale);
        final int fPointY = (int) ((fromPointY - visibleRect.top) * scale);
        final int tPointX = (int) ((pointX - visibleRect.left) * scale);
        final int tPointY = (int) ((pointY - visibleRect.top) * scale);

        // 设置参数
        params.centerX = tPointX;
        params.centerY = tPointY;
        // The drag vector is measured in bitmap pixels from the touch-down point to the lift
        // point.
        final int deltaX = (int) ((toPointX - visibleRect.left) * scale) - fPointX;
        final int deltaY = (int) ((toPointY - visibleRect.top) * scale) - fPointY;
        params.radius = getRealRadius();
        params.radiusSquare = params.radius * params.radius;
        float ratio = 1;
        double dst2 = (float) (deltaX * deltaX + deltaY * deltaY);
        // Caps the drag length at the warp radius. Example: a delta of (300,400) is 500 long; with
        // radius 108, ratio is 0.216, giving offsets of 7.2 and 9.6 after the division by 9.
        if (dst2 > params.radiusSquare) {
            ratio = (float) (params.radius / Math.sqrt(dst2));
        }
        params.offsetX = deltaX * ratio / 9;
        params.offsetY = deltaY * ratio / 9;
        // A new edit starts a new branch, so redo entries from earlier undos are dropped.
        redoStack.clear();
        applyEffect(currentBitmap, params);
    }

    private void applyEffect(final Bitmap source, final SlimParams params) {
        // While a warp is running, any new request returns without being queued.
        if (isProcessing) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtil.showProgressDialog(getContext(), false, false);
        } else {
            progressDialog.show();
        }
        isProcessing = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (source == null || source.isRecycled()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            isProcessing = false;
                        }
                    });
                    return;
                }
                // The warp works on a mutable ARGB_8888 copy, so the source stays unchanged and
                // can be pushed on bitmapHistory as the undo state.
                final Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);// 必须从currentbitmap复制
                // Strength is written into params before the warp, so a stored params object
                // carries it when redo reuses it.
                params.strength = Math.hypot(params.offsetX, params.offsetY);
                final Bitmap result = WarpFilter.applyWarp(getContext(), bitmap, params, Math.atan2(params.offsetY, params.offsetX));
                onEffectApplied(result, params);
            }
        });
    }

    private void onEffectApplied(final Bitmap result, final SlimParams params) {
        // The stacks, the displayed bitmap and the dialog are touched only on the UI thread, so
        // the result is posted back from the pool thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Because trimming happens before each push, both stacks hold at most four
                // entries. Dropped bitmaps are recycled to free memory, and isModified remembers
                // that some steps can no longer be undone.
                if (undoStack.size() > 3) {
                    undoStack.remove(0);
                    isModified = true;
                }
                if (bitmapHistory.size() > 3) {
                    Bitmap bitmap = bitmapHistory.remove(0);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // recycle bitmap
                        bitmap.recycle();
                    }
                    isModified = true;
                }
                undoStack.push(params);
                // currentBitmap is pushed before setImageBitmap replaces it with the result.
                bitmapHistory.push(currentBitmap);// 这个时候的currentBitmap相当效果处理前的Bitmap
                setImageBitmap(result, false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                isProcessing = false;
                if (operationListener != null) {
                    // 动作执行完成后，执行回调
                    operationListener.onOperationFinished();
                }
            }

        });
    }

    /**
     * whether is modified
     *
     * @return whether image is modified
     */
    public boolean isChanged() {
        // True when steps are still on the undo stack, or when older steps were trimmed and can no
        // longer be undone.
        return isModified || undoStack.size() > 0;
    }

    public boolean isUndoListNotEmpty() {
        return undoStack.size() != 0;
    }

    public boolean isRedoListNotEmpty() {
        return redoStack.size() != 0;
    }

    public void showOriginalBitmap() {
        // Calls the parent method, so currentBitmap and the initialized state keep the effect
        // image and showEffect can switch back.
        super.setImageBitmap(originalBitmap);
    }

    public void showEffect() {
        setImageBitmap(currentBitmap, false);
    }

    public void undo() {
        if (isProcessing || undoStack.size() <= 0) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtil.showProgressDialog(getContext(), false, false);
        } else {
            progressDialog.show();
        }
        isProcessing = true;
        // Params move to redoStack so that redo can rerun the same step. The bitmap from before
        // the step is restored directly, without running the filter again.
        SlimParams params = undoStack.pop();
        redoStack.push(params);
        Bitmap bitmap = bitmapHistory.pop();
        setImageBitmap(bitmap, false);
        isProcessing = false;
        if (operationListener != null) {
            // 动作执行完成后，执行回调
            operationListener.onOperationFinished();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void redo() {
        if (redoStack.size() > 0) {
            // Takes the most recent undone step and applies it again to the current bitmap;
            // onEffectApplied then pushes it back onto undoStack.
            SlimParams params = redoStack.remove(redoStack.size() - 1);
            applyEffect(currentBitmap, params);
        }
    }

    public void reset() {
        if (currentBitmap != null) {
            // The current bitmap is recycled, so callers must not keep using a reference obtained
            // from getSrcBitmap.
            currentBitmap.recycle();
        }
        currentBitmap = null;
        isModified = false;
        undoStack.clear();
        bitmapHistory.clear();
        // Passing null clears the displayed image and marks the view uninitialized, so the next
        // bitmap rebuilds the rectangles.
        setImageBitmap(null);
    }

    /**
     * Returns the bitmap with all applied steps, not the original.
     */
    public Bitmap getSrcBitmap() {
        return currentBitmap;
    }

    private void computeImageRect(final RectF rect) {
        imageRect = new RectF();
        final float bitmapWidth = currentBitmap.getWidth();
        final float bitmapHeight = currentBitmap.getHeight();
        final float rectWidth = rect.width();
        final float rectHeight = rect.height();
        float drawRectWidth;
        float drawRectHeight;

        // Fit-center: a bitmap wider than the view, relative to height, fills the width. Example:
        // 4000x3000 in 1080x1920 gives 1080x810, placed 555px below rect.top.
        if ((bitmapWidth / bitmapHeight) > (rectWidth / rectHeight)) {
            drawRectWidth = rectWidth;
            drawRectHeight = rectWidth / bitmapWidth * bitmapHeight;
        } else {
            drawRectHeight = rectHeight;
            drawRectWidth = rectHeight * (bitmapWidth / bitmapHeight);
        }
        imageRect.left = (rectWidth - drawRectWidth) / 2f + rect.left;
        imageRect.top = (rectHeight - drawRectHeight) / 2f + rect.top;
        imageRect.right = imageRect.left + drawRectWidth;
        imageRect.bottom = imageRect.top + drawRectHeight;
    }

    public void cancel() {
        originalBitmap = null;
        // Passing null also marks the view uninitialized.
        setImageBitmap(null, false);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageBitmap(null);
        // Dismissing the dialog here keeps it from outliving the window; setting it to null makes
        // the next request create a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Until the rectangles exist, PhotoView's own touch handling is used and no slimming can
        // start.
        if (!initialized) {
            return super.onTouchEvent(event);
        }
        boolean flag = true;
        // More than one finger means a zoom or pan: the cursor is hidden, the attacher gets the
        // event, and touchState is cleared so the later lift applies no step.
        if (event.getPointerCount() != 1) {
            setDrawCurrentCircle(false);
            getAttacher().onTouch(this, event);
            touchState = 0;
            return flag;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                touchX = event.getX();
                touchY = event.getY();
                downX = event.getX();
                downY = event.getY();
                setDrawCurrentCircle(true);
                // The down event also goes to the attacher so it has a starting point if a second
                // finger turns this into a pinch.
                getAttacher().onTouch(this, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                // During a slimming drag, a move only redraws the cursor; the image is not panned.
                if (touchState == 1) {
                    invalidate();
                } else {
                    getAttacher().onTouch(this, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                setDrawCurrentCircle(false);
                if (touchState == 1) {
                    touchX = event.getX();
                    touchY = event.getY();
                    // One warp step covers the whole drag, from the down point to the lift point.
                    addSlimStep(downX, downY, touchX, touchY);
                    return true;
                } else {
                    getAttacher().onTouch(this, event);
                    touchState = 0;
                }
                break;
            // default is placed just before ACTION_CANCEL, so any other action falls through and
            // resets the drag the same way a cancel does.
            default:
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                setDrawCurrentCircle(false);
                getAttacher().onTouch(this, event);
                break;
        }
        return true;
    }
}
