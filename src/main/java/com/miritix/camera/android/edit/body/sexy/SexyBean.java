/*
 * Holds a circular on-screen edit region (beanRect), a handle square at the circle's lower-right
 * 45° point, and draws both. The constructor centers a BASE_SIZE square in the given region.
 * scaleBean, scaleByTouch and enforceMinWidth resize about the center, and moveBy translates.
 * Every resize recomputes handleRect through updateHandleRect. applyTransform keeps the circle on
 * the same part of the image as the image matrix changes, measuring each change against
 * originalMatrix, the matrix from the previous call, which saveOriginalMatrix can also seed.
 */
package com.miritix.camera.android.edit.body.sexy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;

public class SexyBean {
    /**
     * Computed once at class load from 84dp; for example at density 2 this gives 168px, so
     * MIN_WIDTH is 56 and MAX_WIDTH is 504.
     */
    private static final int BASE_SIZE = DensityUtil.dpToPx(CameraApp.getApplication(), 84);
    public static final int MIN_WIDTH = BASE_SIZE / 3;
    public static final int MAX_WIDTH = BASE_SIZE * 3;
    /**
     * Half the side of handleRect.
     */
    public static final int HANDLE_RADIUS = DensityUtil.dpToPx(CameraApp.getApplication(), 13f);
    public static final int DOT_RADIUS = DensityUtil.dpToPx(CameraApp.getApplication(), 2.5f);
    //判断滤镜在Transform之后，初始位置
    private Matrix originalMatrix;
    /**
     * Read by drawBean, and used negated by getRotateMatrix.
     */
    private float rotation = 0f;            //角度

    private Matrix rotateMatrix = new Matrix();

    /**
     * Replaced by a new RectF in scaleBean and applyTransform, so a reference from getBeanRect can
     * go stale after those calls.
     */
    private RectF beanRect = new RectF();   //塑形大小
    /**
     * Mutated in place, unlike beanRect.
     */
    private RectF handleRect = new RectF();    //旋转和缩放的按钮

    private boolean touchLocked = false;    //触摸锁定，缩放手柄锁定等

    //滤镜区域大小
    public final int beanWidth = BASE_SIZE;
    /**
     * Sets only the initial size in centerIn; the current size is tracked by beanRect.
     */
    public final int beanHeight = BASE_SIZE;

    private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint;

    /**
     * A 3dp white outline stroke draws the circle, and the white fill draws the center dot.
     */
    public SexyBean(RectF drawRegion) {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 3));
        outlinePaint.setDither(true);
        outlinePaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.WHITE);

        centerIn(drawRegion);
    }

    /**
     * 更新滤镜区域和位置
     *
     * @param region
     */
    private void centerIn(RectF region) {
        // Insets by half the size difference on each side; for example a 1080-wide region and a
        // 168 bean give 456, so the rect spans 456 to 624. A region smaller than the bean gives
        // negative insets, and the rect then extends outside it.
        float leftAdjustment = (region.width() - beanWidth) / 2f;
        float bottomAdjustment = (region.height() - beanHeight) / 2f;

        beanRect.left = region.left + leftAdjustment;
        beanRect.top = region.top + bottomAdjustment;
        beanRect.right = region.right - leftAdjustment;
        beanRect.bottom = region.bottom - bottomAdjustment;

        updateHandleRect();
    }

    // 滤镜的RectF
    public RectF getBeanRect() {
        return beanRect;
    }

    public float getRotation() {
        return rotation;
    }

    public RectF getHandleRect() {
        return handleRect;
    }

    // 是否锁定，角度不能变化
    public void setTouchLocked(boolean locked) {
        touchLocked = locked;
    }


    //得到旋转角度的Matrix

    public Matrix getRotateMatrix() {
        // Rotating by −rotation about the center is the inverse of the canvas.rotate used in
        // drawBean.
        rotateMatrix.setRotate(-rotation, beanRect.centerX(), beanRect.centerY());
        return rotateMatrix;
    }

    /**
     * 塑形的缩放，以beanRect中心等比放大
     *
     * @param scaleFactor
     */
    public void scaleBean(float scaleFactor) {
        Matrix scaleMatrix = new Matrix();
        // Scaling about the center keeps the circle's center fixed while its width changes by the
        // factor.
        scaleMatrix.setScale(scaleFactor, scaleFactor, beanRect.centerX(), beanRect.centerY());
        RectF scaleRect = new RectF();
        scaleMatrix.mapRect(scaleRect, beanRect);
        beanRect = scaleRect;
        updateHandleRect();
    }

    // 限制滤镜最小宽度
    public void enforceMinWidth() {
        float currentWidth = beanRect.width();
        if (currentWidth < MIN_WIDTH) {
            // For example a width of 40 with MIN_WIDTH 56 gives a factor of 1.4, bringing the
            // width to exactly 56.
            float scaleFactor = MIN_WIDTH / currentWidth;
            scaleBean(scaleFactor);
        }
    }

    /**
     * 滤镜区域的移动
     *
     * @param dx
     * @param dy
     */
    public void moveBy(float dx, float dy) {
        // Offsetting both rects keeps the handle aligned without recomputing it.
        beanRect.offset(dx, dy);
        handleRect.offset(dx, dy);
    }

    /**
     * 图片的矩形变换
     * <p>
     * 参数:
     * src		变换前图片的Rect
     * dst		变换后图片的Rect
     * infood		图片变换的Matrix
     */
    public void applyTransform(RectF src, RectF dst, Matrix infood, Matrix outfood, RectF result) {
        // On the first call this builds the fit matrix from src to dst (scale by the width ratio
        // about src's center, then move the centers together) and inverts it. It then composes
        // that inverse with infood to find where the circle's rect lands.
        if (originalMatrix == null) {                            //  第一次进入
            RectF targetRect = new RectF();                        //  滤镜在原始图片中的矩形大小
            RectF currentRect = new RectF(beanRect);                // 滤镜在变化图片中的矩形大小
            RectF dstCopy = new RectF(dst);
            float dstScale = dstCopy.width() / src.width();        //  图片初始Rect在缩放后图片中的放大倍数

            // originalMatrix处理结构，原始的Mataix
            Matrix originalMatrixAux = new Matrix();
            originalMatrixAux.postScale(dstScale, dstScale, src.centerX(), src.centerY());
            originalMatrixAux.postTranslate(dstCopy.centerX() - src.centerX(), dstCopy.centerY() - src.centerY());
            // 得到滤镜在原始图像中的区域
            originalMatrixAux.invert(originalMatrixAux);
            Matrix m = new Matrix(infood);
            m.preConcat(originalMatrixAux);
            m.mapRect(targetRect, currentRect);
            // Only uniform scale and center shift are kept from the mapped rect; for example a
            // width of 100 mapped to 150 gives 1.5.
            float scaleFactor = targetRect.width() / currentRect.width();
            float dx = targetRect.centerX() - currentRect.centerX();
            float dy = targetRect.centerY() - currentRect.centerY();
            outfood.reset();
            // outfood is left holding this scale about the old center, which the caller can read;
            // the rect is then scaled and shifted so its center matches the mapped center.
            outfood.setScale(scaleFactor, scaleFactor, currentRect.centerX(), currentRect.centerY());
            outfood.mapRect(targetRect, currentRect);
            targetRect.offset(dx, dy);

            beanRect = targetRect;
            updateHandleRect();

            // This becomes the baseline, so the next call measures only the change since now.
            originalMatrix = new Matrix();
            originalMatrix.set(infood);
        } else {
            RectF targetRect = new RectF();
            RectF currentRect = new RectF(beanRect);

            // infood × inverse(previous) is the change since the last call; the in-place invert is
            // overwritten by set(infood) at the end.
            originalMatrix.invert(originalMatrix);
            Matrix m = new Matrix(infood);
            m.preConcat(originalMatrix);
            m.mapRect(targetRect, currentRect);
            float scaleFactor = targetRect.width() / currentRect.width();
            float dx = targetRect.centerX() - currentRect.centerX();
            float dy = targetRect.centerY() - currentRect.centerY();

            outfood.reset();
            outfood.setScale(scaleFactor, scaleFactor, currentRect.centerX(), currentRect.centerY());
            outfood.mapRect(targetRect, currentRect);
            targetRect.offset(dx, dy);

            beanRect = targetRect;
            updateHandleRect();
            originalMatrix.set(infood);
        }
    }

    /**
     * Once this is set, the next applyTransform takes the else branch and skips the fit-matrix
     * step.
     */
    public void saveOriginalMatrix(Matrix infood) {
        if (originalMatrix == null) {
            originalMatrix = new Matrix();
        }

        originalMatrix.set(infood);
    }

    //  手势操作时缩放
    public void scaleByTouch(float x1, float y1, float x2, float y2) {
        // The factor is the ratio of the finger's distance from the center after and before; for
        // example 50px then 75px gives 1.5.
        float centerX = beanRect.centerX();
        float centerY = beanRect.centerY();

        float beforeX = x1 - centerX;
        float beforeY = y1 - centerY;

        float afterX = x2 - centerX;
        float afterY = y2 - centerY;

        double beforeLength = Math.sqrt(beforeX * beforeX + beforeY * beforeY);
        double afterLength = Math.sqrt(afterX * afterX + afterY * afterY);

        float scaleFactor = (float) (afterLength / beforeLength);

        // Caps the width at MAX_WIDTH; for example width 400 and factor 1.5 would give 600, so the
        // factor becomes 504/400 = 1.26. No minimum is applied here.
        if ((beanRect.width() * scaleFactor) >= MAX_WIDTH) {
            scaleFactor = MAX_WIDTH / beanRect.width();
        }

        scaleBean(scaleFactor);
    }


    private void updateHandleRect() {
        // offset = r(1 − sin45°) places the handle's center on the circle at the lower-right
        // diagonal; for example width 168 gives r 84, xy ≈ 59.4 and offset ≈ 24.6.
        double xy = (beanRect.width() / 2f) * Math.sin(Math.PI / 4);
        float offset = (float) ((beanRect.width() / 2f) - xy);

        handleRect.left = beanRect.right - offset - HANDLE_RADIUS;
        handleRect.top = beanRect.bottom - offset - HANDLE_RADIUS;
        handleRect.right = beanRect.right - offset + HANDLE_RADIUS;
        handleRect.bottom = beanRect.bottom - offset + HANDLE_RADIUS;
        Log.i("SexyBean", "countOtherRect: RADIUS = " + HANDLE_RADIUS);
    }

    /**
     * 画圆圈
     */
    public void drawBean(Canvas canvas, RectF src, RectF textRect) {
        // The save count lets restoreToCount undo both the clip and the rotation.
        int saveCount = canvas.save();
        canvas.clipRect(textRect);
        RectF betRect = getBeanRect();
        canvas.rotate(getRotation(), betRect.centerX(), betRect.centerY());
        canvas.drawCircle(betRect.centerX(), betRect.centerY(), betRect.width() / 2f, outlinePaint);
        canvas.drawCircle(betRect.centerX(), betRect.centerY(), DOT_RADIUS, fillPaint);
        canvas.restoreToCount(saveCount);
    }
}
