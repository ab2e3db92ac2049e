/*
 * Wraps a StickerData bitmap as an editable sticker whose frame and control handles are drawn on a
 * canvas. One constructor reuses the frame and angle stored in the data. The other scales the
 * bitmap to a default size and centers it, unrotated, in a given area. Both then hand the frame to
 * init. drawBound outlines the frame and draws handles taken from the functions map, and
 * countOtherRect asks StickerLayout to compute each function's rects from the current frame.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerData;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.function.StickerLayout;
import com.miritix.camera.android.edit.sticker.util.StickerChangeListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;

public class BitmapSticker extends AbstractStickerBean<StickerData> {

    /**
     * Fill paint in the accent color, used for handles that are drawn as circles.
     */
    private Paint paint;
    /**
     * Size the bitmap takes when first placed. Only the four-argument constructor sets these
     * fields, so they stay 0 after the other constructor.
     */
    private float defaultWidth;
    private float defaultHeight;

    public BitmapSticker(
            StickerData target,
            @NonNull StickerChangeListener listener,
            Matrix matrix) {
        super(target, listener, matrix);
        RectF rect = new RectF(getTarget().getRect());
        // Reuses the stored frame and angle, so a sticker rebuilt from saved data keeps its
        // position. The default size fields are not set on this path.
        init(target.getBitmap(), rect, target.getDegree());
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
    }

    public BitmapSticker(
            StickerData target,
            @NonNull StickerChangeListener listener,
            Matrix matrix,
            RectF rect) {
        super(target, listener, matrix);
        Bitmap bitmap = target.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The longer side gets StickerUtils.defaultStickerSize and the other side is scaled to
        // keep the aspect ratio; the division is done in float because the fields are float.
        // Example with a size of 300: a 400x200 bitmap gives 300x150, a 200x400 one gives 150x300,
        // and a square one gives 300x300.
        if (w > h) {
            defaultWidth = StickerUtils.defaultStickerSize;
            defaultHeight = defaultWidth / w * h;
        } else if (w < h) {
            defaultHeight = StickerUtils.defaultStickerSize;
            defaultWidth = defaultHeight / h * w;
        } else {
            defaultWidth = StickerUtils.defaultStickerSize;
            defaultHeight = StickerUtils.defaultStickerSize;
        }

        float dw = getStickerDefaultDrawWidth();
        float dh = getStickerDefaultDrawHeight();

        // Half the spare room on each axis, so the new frame is centered in rect. Example: a
        // 1000x800 rect and a 300x150 draw size give dxf 350 and dyf 325, which leaves a frame of
        // exactly 300x150. If the sticker is larger than rect, these values go negative and the
        // frame extends past it.
        float dxf = (rect.width() - dw) / 2f;
        float dyf = (rect.height() - dh) / 2f;

        RectF sRect = new RectF(rect.left + dxf, rect.top + dyf, rect.right - dxf, rect.bottom - dyf);
        // Newly placed stickers start with an angle of 0.
        init(getTarget().getBitmap(), sRect, 0);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawBound(Canvas canvas, int activeFunctionId, Paint normalPaint, Paint modePaint) {

        RectF rect = getRect();
        // Rotating about the frame center draws the outline and handles at the sticker's angle.
        // restoreToCount then undoes the rotation, so later drawing on the same canvas is
        // unaffected.
        int save = canvas.save();
        canvas.rotate(getDegree(), rect.centerX(), rect.centerY());

        if(isSelected()) {
            // Only the outline, in modePaint, is drawn in three cases: doodle warp has a nonzero
            // active mode, exactly one of modes 4 and 1 is enabled, or edit mode is on. Handles
            // are hidden in all of these cases.
            if((isDoodleWarpMode() && getActiveMode() != 0)
                    || (isModeEnable(4) && !isModeEnable(1))
                    || (!isModeEnable(4) && isModeEnable(1))
                    || isEnterEditMode()) {
                canvas.drawRect(rect, modePaint);
            } else {
                canvas.drawRect(rect, normalPaint);

                // The active function limits which handles show. 3 shows only the circles of the
                // function under key 1, 9 or 10 shows the icons under keys 5 and 6, 7 or 8 shows
                // those under keys 3 and 4, and any other value shows every function.
                switch (activeFunctionId) {
                    case 3:
                        getFunctions().get(1).drawCircles(canvas, paint);
                        break;
                    case 9:
                    case 10:
                        getFunctions().get(5).drawStickers(canvas, mCacheIntRect);
                        getFunctions().get(6).drawStickers(canvas, mCacheIntRect);
                        break;
                    case 7:
                    case 8:
                        getFunctions().get(3).drawStickers(canvas, mCacheIntRect);
                        getFunctions().get(4).drawStickers(canvas, mCacheIntRect);
                        break;
                    default:
                        int length = getFunctions().size();
                        for (int i = 0; i < length; i++) {
                            StickerFunction stickerFunction = mFunctions.valueAt(i);
                            // Functions of type 1 are drawn as accent-filled circles; all others
                            // are drawn as their icon.
                            if (stickerFunction.getType() == 1) {
                                stickerFunction.drawCircles(canvas, paint);
                            } else {
                                stickerFunction.drawStickers(canvas, mCacheIntRect);
                            }
                        }
                }
            }
        }

        canvas.restoreToCount(save);
    }

    @Override
    public void countOtherRect() {
        SparseArray<StickerFunction> functions = getFunctions();
        int length = functions.size();
        for (int i = 0; i < length; i++) {
            StickerFunction f = functions.valueAt(i);
            StickerLayout.computeFunctionRects(f, getRect(), StickerUtils.operationCircleSize);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public float getStickerDefaultDrawWidth() {
        return defaultWidth;
    }

    @Override
    public float getStickerDefaultDrawHeight() {
        return defaultHeight;
    }

    @Override
    public String getPackageName() {
        return getTarget().getPackageName();
    }

    @Override
    public ResourceType getType() {
        return getTarget().getType();
    }

    @Override
    public int getKey() {
        // The key comes from hashCode rather than from the target's fields.
        return hashCode();
    }

}
