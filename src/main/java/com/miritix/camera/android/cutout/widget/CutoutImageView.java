/*
 * A zoomable PhotoView on which one finger paints a cutout mask over the shown image, while the
 * CutoutEngine singleton holds the mask, the history and the cutout rendering. setImageBitmap
 * keeps the bitmap plus a copy scaled to the drawable's intrinsic size. The next onLayout computes
 * where the image sits on screen and initialises the engine once per image. Single-finger touches
 * are mapped to mask cells and sent to the engine, and multi-finger gestures go to PhotoView for
 * zoom and pan. Every image or zoom change recomputes the image rect and keeps the brush off for
 * 500 ms.
 */
package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.engine.CutoutEngine;
import com.miritix.camera.android.cutout.engine.OnImageChangeListener;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ViewRectUtil;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

public class CutoutImageView extends PhotoView implements View.OnTouchListener{
    /**
     * Bitmap as passed in; while it is null or recycled, onDraw draws nothing at all.
     */
    private Bitmap sourceBitmap;
    /**
     * Copy resampled to the drawable's intrinsic size; this is the bitmap handed to the engine.
     */
    private Bitmap scaledBitmap;
    /**
     * Last seen intrinsic size of the drawable, used to detect a size change and to make onLayout
     * wait until a sized image exists.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;
    /**
     * Holds view coordinates at first and is then overwritten with mask-cell coordinates before it
     * reaches the engine.
     */
    private float touchX;
    private float touchY;
    /**
     * Where the fitted image lies in view coordinates, rebuilt by layoutImageRect on layout and on
     * every matrix change; null until the first such call with an image.
     */
    private RectF imageRect;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Last touch inside the image in view coordinates; used for the brush circle and passed to
     * engine.draw.
     */
    private float circleX;
    private float circleY;
    private Handler handler;
    /**
     * 画笔半径，由10dp换算成像素
     */
    private static final int defaultRadius = DensityUtil.dpToPx(CameraApp.getApplication(), 10.f);
    private float circleRadius = defaultRadius;
    /**
     * True once the engine has been initialised for the current image; clearing it makes the next
     * onLayout initialise again.
     */
    private boolean imageReady = false;
    private boolean drawCurrentCircle = false;
    /**
     * While true, every touch is consumed without painting or zooming.
     */
    private boolean touchLocked = false;
    private CutoutEngine engine = CutoutEngine.getInstance();
    OnImageChangeListener imageChangeListener;
    public CutoutImageView(Context context) {
        this(context, null);
    }
    public CutoutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Makes sure onDraw runs, since it paints the engine overlay and the brush circle.
        setWillNotDraw(false);
        setOnTouchListener(this);
        setMaximumScale(8.0f);
        setMediumScale(1f);
        setOnMatrixChangeListener(matrixListener);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 1.f));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Translucent black fill (alpha 0x33) drawn under the white outline of the brush circle.
        fillPaint.setColor(Color.parseColor("#33000000"));
        handler = new Handler();
    }

    @Override
    public void setImageBitmap(Bitmap bm, boolean layout) {
        super.setImageBitmap(bm, layout);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Readiness is reset when there was no previous bitmap, when the new one is null, or when
        // a different bitmap has other dimensions. Because && binds tighter than ||, a 1000x800
        // bitmap replaced by another 1000x800 bitmap keeps the engine state.
        if(sourceBitmap == null || bm == null || sourceBitmap != bm && (sourceBitmap.getWidth() != bm.getWidth() || sourceBitmap.getHeight() != bm.getHeight())){
            imageReady = false;
        }
        sourceBitmap = bm;
        if(sourceBitmap != null){
            Drawable drawable = getDrawable();
            if(drawable!=null){
                // A second reset covers a change in the drawable's intrinsic size even when the
                // bitmap size matched.
                if(imageReady !=false && (intrinsicWidth != drawable.getIntrinsicWidth() || intrinsicHeight != drawable.getIntrinsicHeight())){
                    imageReady = false;
                }
                intrinsicWidth = drawable.getIntrinsicWidth();
                intrinsicHeight = drawable.getIntrinsicHeight();
                // Matching the drawable's intrinsic size keeps the engine's image in the same
                // coordinates as the picture PhotoView shows.
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, intrinsicWidth, intrinsicHeight, true);
                scheduleBrushReady();
            }else {
                imageReady = false;
            }
        }else {
            imageReady = false;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing to lay out until an image with a positive size has been set.
        if(intrinsicWidth<=0 || intrinsicHeight <=0){
            return;
        }
        // Runs at most once per image: both bitmaps must still be alive, and imageReady blocks a
        // second init until the image changes.
        if(imageReady != true && sourceBitmap!=null && !sourceBitmap.isRecycled() && scaledBitmap != null && !scaledBitmap.isRecycled()){
            layoutImageRect(ViewRectUtil.getViewRect((View) this));
            engine.init(CameraApp.getApplication(), scaledBitmap, imageRect, this, getImageMatrix(), imageChangeListener);
            imageReady = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // When no usable source bitmap exists, even PhotoView's own drawing is skipped.
        if(sourceBitmap == null || sourceBitmap.isRecycled())
            return;
        super.onDraw(canvas);
        if(imageReady && sourceBitmap != null &&  !sourceBitmap.isRecycled()){
            Bitmap bitmap = engine.getCutoutBitmap();
            if(bitmap!=null && !bitmap.isRecycled()){
                // The cutout bitmap is stretched into imageRect, and imageRect is recomputed on
                // every matrix change, so the overlay follows zoom and pan.
                canvas.drawBitmap(bitmap, null, imageRect, null);
                if(drawCurrentCircle && brushReady){
                    drawCircleCursor(canvas, circleX, circleY, strokePaint);
                }
            }
            // The engine draws even when no cutout bitmap is available, and receives brushReady so
            // it knows whether the brush is active.
            engine.draw(canvas,circleX, circleY,brushReady);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming the event while locked or not ready also keeps PhotoView from zooming.
        if(touchLocked || !imageReady) return true;
        // Cleared at the start of every event; only down and move inside the image set it again.
        engine.setTouching(false);
        // Any multi-finger event hides the brush, cancels the stroke in progress, restarts the
        // brush delay and hands the event to PhotoView's attacher for pinch zoom and pan.
        // Single-finger events before the brush is ready are consumed and ignored.
        if(event.getPointerCount() != 1){
            setDrawCurrentCircle(false);
            scheduleBrushReady();
            engine.cancelPath();
            engine.setDrawing(false);
            getAttacher().onTouch(this, event);
        }else if(brushReady){
            touchX = (int) event.getX();
            touchY = (int) event.getY();

            // Touches outside the image hide the circle, but an up event there still ends the
            // stroke, so a drag that leaves the image is closed.
            if(touchY < imageRect.top || touchY > imageRect.bottom || touchX < imageRect.left ||
                    touchX > imageRect.right){
                setDrawCurrentCircle(false);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    engine.setDrawing(false);
                    engine.setTouching(false);
                    setDrawCurrentCircle(false);
                    engine.touchUp();
                    invalidate();
                }
                return true;
            }
            circleX = touchX;
            circleY = touchY;
            // View pixels map to mask cells as (touch - rect edge) / (rect size / mask size). For
            // a 500-px-wide rect starting at x = 100 and a mask 1000 cells wide, stepX is 0.5 and
            // a touch at 350 becomes cell 500.
            int widthStep = engine.getMaskWidth();
            int heightStep = engine.getMaskHeight();
            if(widthStep > 0){
                float stepX = (imageRect.right - imageRect.left)/ widthStep;
               touchX = (int)((touchX - imageRect.left)/stepX);
            }
            if(heightStep>0){
                float stepY = (imageRect.bottom - imageRect.top)/ heightStep;
                touchY = (int)((touchY - imageRect.top)/stepY);
              }
            setDrawCurrentCircle(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    engine.setTouching(true);
                    engine.setDrawing(true);
                    engine.touchDown((int) Math.abs(touchX), (int) Math.abs(touchY));
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    engine.setTouching(true);

                    engine.touchMove((int) Math.abs(touchX), (int) Math.abs(touchY));
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    engine.setDrawing(false);
                engine.setTouching(false);
                    setDrawCurrentCircle(false);

                    engine.touchUp();
                    invalidate();
                    break;
            }
        }
        return true;
    }

    public void setCutoutType(int type){
        engine.setCutoutType(type);
    }
    /**
     * On each zoom or pan the image rect is recomputed, the brush is paused for 500 ms and the
     * engine receives the new matrix and scale.
     */
    private OnMatrixChangedListener matrixListener = new OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rect) {
            layoutImageRect(rect);
            Matrix imageMatrix = getImageMatrix();
            scheduleBrushReady();
            if(imageMatrix!=null && engine!=null)
                engine.updateMatrix(imageMatrix, getScale());
        }
    };
    /**
     * Fits the scaled bitmap inside rect at its aspect ratio, centred. For a 1000x500 bitmap in a
     * 400x400 rect, width becomes 400, the step 0.4 and the height 200, so the image spans y 100
     * to 300 from rect.top. It returns without touching imageRect when the scaled bitmap is gone.
     */
    private void layoutImageRect(RectF rect){
        if(scaledBitmap == null || scaledBitmap.isRecycled()){
            return;
        }
        imageRect = new RectF();
        float bmpWidth = scaledBitmap.getWidth();
        float bmpHeight = scaledBitmap.getHeight();

        float viewWidth = rect.width();
        float viewHeight = rect.height();

        float bmpRatio = bmpWidth / bmpHeight;
        float viewRatio = viewWidth / viewHeight;

        if (bmpRatio > viewRatio) {
            bmpWidth = viewWidth;
            float step = viewWidth / scaledBitmap.getWidth();
            bmpHeight = scaledBitmap.getHeight() * step;
        } else {
            bmpHeight = viewHeight;
            float step = viewHeight / scaledBitmap.getHeight();
            bmpWidth = scaledBitmap.getWidth() * step;
        }
        imageRect.left = (viewWidth - bmpWidth)/2 + rect.left;
        imageRect.top = (viewHeight - bmpHeight)/2 + rect.top;
        imageRect.right = imageRect.left + bmpWidth;
        imageRect.bottom = imageRect.top + bmpHeight;
    }

    /**
     * Scale factor last applied by createScaledBitmap.
     */
    float fitScale = 1;
    /**
     * Scales uniformly by the smaller of the two ratios so the result fits inside the target box:
     * 2000x1000 into 1000x1000 gives min(0.5, 1) = 0.5 and a 1000x500 result. Returns null for a
     * recycled bitmap or a non-positive size.
     */
    public Bitmap createScaledBitmap(Bitmap bitmap, int desWidth, int desHeigth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        fitScale = Math.min((float) desWidth / width, (float) desHeigth / height);
        Matrix m = new Matrix();
        m.postScale(fitScale, fitScale);
        if(bitmap == null || bitmap.isRecycled() || width <=0||height<=0) return null;
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        return out;
    }
    public void setDrawCurrentCircle(boolean circle){
        this.drawCurrentCircle = circle;
        invalidate();
    }
    /**
     * 绘制圆
     * @param canvas canvas
     * @param cx 经过转换后的x
     * @param cy 经过转换后的y
     * @param strokePaint 描边画笔
     */
    private void drawCircleCursor(Canvas canvas, float cx, float cy,
                                  Paint strokePaint) {
        canvas.drawCircle(cx, cy, circleRadius, fillPaint);
        canvas.drawCircle(cx, cy, circleRadius, strokePaint);
    }

    /**
     * Each call starts a new thread for combineBitmap; the lock covers only starting the thread,
     * not the combining.
     */
    public synchronized void onCombinedBitmap(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                engine.combineBitmap();
            }
        }).start();
    }
    public int getRedoList(){
        return engine.getRedoSize();
    }
    public int getHistory(){
        return engine.getHistorySize();
    }
    public boolean canUndo(){
        return engine.canUndo();
    }
    public boolean canRedo(){
        return engine.canRedo();
    }
    public void undo() {
        engine.undo();
        invalidate();
    }

    public void redo() {
        engine.redo();
        invalidate();
    }
    /**
     * False for 500 ms after any image or matrix change; gates single-finger painting and the
     * brush circle.
     */
    boolean brushReady = false;

    private void scheduleBrushReady() {
        brushReady = false;
        // Dropping pending callbacks means only the latest change's timer counts, so changes
        // closer together than 500 ms keep pushing the ready time back.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                brushReady = true;
                // The listener hears about the change only once the brush has settled.
                if(imageChangeListener!=null)
                imageChangeListener.onImageChanged();
            }
        }, 500);
    }
    /**
     * Recycles the bitmap that was passed in as well as the scaled copy, so callers must not reuse
     * it afterwards. It then cancels the pending brush timer and releases the shared engine.
     */
    public void onDestory(){
        if(sourceBitmap!=null && !sourceBitmap.isRecycled())
            sourceBitmap.recycle();
        if(scaledBitmap!=null && !scaledBitmap.isRecycled())
            scaledBitmap.recycle();
        handler.removeCallbacksAndMessages(null);
        engine.release();
    }

    public void setOnImageChangeListener(OnImageChangeListener listener){
        this.imageChangeListener = listener;
    }
}
