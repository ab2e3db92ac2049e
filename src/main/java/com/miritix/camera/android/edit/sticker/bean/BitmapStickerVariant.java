/*
 * Turns a StickerData bitmap into an editable sticker that draws its frame and control handles.
 * The three-argument constructor restores the frame and angle kept in the data. The four-argument
 * one fits the bitmap into a default size centered inside a given rect at angle 0. Both pass the
 * resulting frame to init. countOtherRect recomputes handle rects around the frame, and drawBound
 * draws the outline plus the handles selected by the active function id.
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

public class BitmapStickerVariant extends AbstractStickerBean<StickerData> {
    /**
     * Accent-colored fill paint used by drawCircles for type 1 handles.
     */
    private Paint paint;
    /**
     * Initial placement size. It is assigned only in the four-argument constructor and stays 0
     * otherwise.
     */
    private float defaultWidth;
    private float defaultHeight;

    public BitmapStickerVariant(StickerData target, @NonNull StickerChangeListener listener, Matrix matrix) {
        super(target, listener, matrix);
        RectF rect = new RectF(this.getTarget().getRect());
        // Keeps the saved rect and degree, so no default size is computed here.
        this.init(target.getBitmap(), rect, target.getDegree());
        this.paint = new Paint(2 | 1);
        this.paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        this.paint.setStyle(Paint.Style.FILL);
    }

    public BitmapStickerVariant(StickerData target, @NonNull StickerChangeListener listener, Matrix matrix, RectF rect) {
        super(target, listener, matrix);
        Bitmap bitmap = target.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // StickerUtils.defaultStickerSize goes to the longer side and the shorter side keeps the
        // ratio; the casts make the division float. Example with a size of 240: a 600x300 bitmap
        // becomes 240x120, and a 300x600 one becomes 120x240.
        if(width > height) {
            this.defaultWidth = StickerUtils.defaultStickerSize;
            this.defaultHeight = this.defaultWidth / (float)width * (float)height;
        } else if(width < height) {
            this.defaultHeight = StickerUtils.defaultStickerSize;
            this.defaultWidth = this.defaultHeight / (float)height * (float)width;
        } else {
            this.defaultWidth = StickerUtils.defaultStickerSize;
            this.defaultHeight = StickerUtils.defaultStickerSize;
        }

        float drawWidth = this.getStickerDefaultDrawWidth();
        float drawHeight = this.getStickerDefaultDrawHeight();
        // Insets that center the draw size inside rect. Example: a 500x500 rect with a 240x120
        // draw size gives dx 130 and dy 190, so stickerRect is 240x120 in the middle. A sticker
        // wider than rect gives a negative dx and overhangs it.
        float dx = (rect.width() - drawWidth) / 2.0F;
        float dy = (rect.height() - drawHeight) / 2.0F;
        RectF stickerRect = new RectF(rect.left + dx, rect.top + dy, rect.right - dx, rect.bottom - dy);
        // New stickers start at angle 0.
        this.init(this.getTarget().getBitmap(), stickerRect, 0.0F);
        this.paint = new Paint(2 | 1);
        this.paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        this.paint.setStyle(Paint.Style.FILL);
    }

    public void drawBound(Canvas canvas, int activeFunctionId, Paint normalPaint, Paint modePaint) {
        RectF rect = this.getRect();
        int save = canvas.save();
        // Drawing happens in the sticker's rotated space, around the frame center. restoreToCount
        // returns the canvas to its earlier state.
        canvas.rotate(this.getDegree(), rect.centerX(), rect.centerY());
        if(this.isSelected()) {
            // Handles are drawn only when all of these hold: doodle warp is off or its active mode
            // is 0, modes 4 and 1 are both enabled or both disabled, and edit mode is off.
            // Otherwise only the modePaint outline is drawn.
            if((!this.isDoodleWarpMode() || this.getActiveMode() == 0) && (!this.isModeEnable(4) || this.isModeEnable(1)) && (this.isModeEnable(4) || !this.isModeEnable(1)) && !this.isEnterEditMode()) {
                canvas.drawRect(rect, normalPaint);
                // Id 3 limits drawing to the circles under key 1. Ids 7 and 8 draw the icons under
                // keys 3 and 4, ids 9 and 10 draw those under keys 5 and 6, and every other id
                // draws all functions.
                if(activeFunctionId == 3) {
                    this.getFunctions().get(1).drawCircles(canvas, this.paint);
                } else if(activeFunctionId != 7 && activeFunctionId != 8) {
                    if(activeFunctionId != 9 && activeFunctionId != 10) {
                        int size = this.getFunctions().size();

                        for(int i = 0; i < size; ++i) {
                            StickerFunction function = this.mFunctions.valueAt(i);
                            // Type 1 handles are filled circles; every other type is drawn as its
                            // icon.
                            if(function.getType() == 1) {
                                function.drawCircles(canvas, this.paint);
                            } else {
                                function.drawStickers(canvas, this.mCacheIntRect);
                            }
                        }
                    } else {
                        this.getFunctions().get(5).drawStickers(canvas, this.mCacheIntRect);
                        this.getFunctions().get(6).drawStickers(canvas, this.mCacheIntRect);
                    }
                } else {
                    this.getFunctions().get(3).drawStickers(canvas, this.mCacheIntRect);
                    this.getFunctions().get(4).drawStickers(canvas, this.mCacheIntRect);
                }
            } else {
                canvas.drawRect(rect, modePaint);
            }
        }

        canvas.restoreToCount(save);
    }

    /**
     * Call after the frame changes, so each function's rects are laid out again around it, using
     * StickerUtils.operationCircleSize.
     */
    public void countOtherRect() {
        SparseArray functions = this.getFunctions();
        int size = functions.size();

        for(int i = 0; i < size; ++i) {
            StickerFunction function = (StickerFunction)functions.valueAt(i);
            StickerLayout.computeFunctionRects(function, this.getRect(), StickerUtils.operationCircleSize);
        }

    }

    public void release() {
        super.release();
    }

    public float getStickerDefaultDrawWidth() {
        return this.defaultWidth;
    }

    public float getStickerDefaultDrawHeight() {
        return this.defaultHeight;
    }

    public String getPackageName() {
        return this.getTarget().getPackageName();
    }

    public ResourceType getType() {
        return this.getTarget().getType();
    }

    /**
     * The key is hashCode, not anything read from the target.
     */
    public int getKey() {
        return this.hashCode();
    }
}
