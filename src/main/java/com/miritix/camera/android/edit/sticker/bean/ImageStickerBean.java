/*
 * Builds a cut-out sticker whose default rect is its bitmap fitted into the view rect at two
 * thirds scale and centered. It adds a copy handle next to the base class's handles and paints the
 * rotate handle's circles in the accent colour. placeRect both returns that rect and records its
 * size, which the default-size getters report, so the constructor and updateRect keep the two in
 * step. After the rect changes, countOtherRect places every handle on its corner again through
 * StickerLayout. drawBound draws the outline and handles turned with the sticker.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.CutoutStickerData;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.function.StickerLayout;
import com.miritix.camera.android.edit.sticker.util.StickerChangeListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;

/**
 * A cut-out placed on a cut-out template: fitted into two thirds of the view, centered, with a
 * copy handle (bottom left) beside delete, flip and rotate.
 */
public class ImageStickerBean extends AbstractStickerBean<CutoutStickerData> {

    /**
     * Fill paint in the accent colour, used only for the rotate handle's circles.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Size of the rect from the last placeRect call, in view pixels.
     */
    private float defaultWidth;
    private float defaultHeight;

    public ImageStickerBean(CutoutStickerData target, StickerChangeListener listener, Matrix matrix,
                            RectF viewRect) {
        super(target, listener, matrix);
        // The copy handle is added alongside the handles already in mFunctions, so countOtherRect
        // and drawBound treat it like the others.
        mFunctions.put(FUNCTION_COPY, new StickerFunction(FUNCTION_COPY, 3));
        paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
        init(target.getBitmap(), placeRect(viewRect), 0);
    }

    /** Puts the sticker back at its default size in the middle of the (new) view rect. */
    public void updateRect(RectF viewRect) {
        getRect().set(placeRect(viewRect));
        // Handles are placed from the rect, so they must be recomputed after it changes or they
        // stay on the old corners.
        countOtherRect();
    }

    private RectF placeRect(RectF viewRect) {
        Bitmap bitmap = getTarget().getBitmap();
        // Example: a 300x600 bitmap in a 900x1200 view gives min(3, 2) × 2/3 ≈ 1.33, so the
        // sticker is 400x800 centered at (450, 600), from (250, 200) to (650, 1000).
        float scale = Math.min(viewRect.width() / bitmap.getWidth(), viewRect.height() / bitmap.getHeight()) * 2 / 3;
        defaultWidth = bitmap.getWidth() * scale;
        defaultHeight = bitmap.getHeight() * scale;
        float cx = viewRect.centerX(), cy = viewRect.centerY();
        return new RectF(cx - defaultWidth / 2, cy - defaultHeight / 2, cx + defaultWidth / 2, cy + defaultHeight / 2);
    }

    /**
     * The outline, and the handles unless an edit mode is on; while the rotate handle is dragged
     * (3) only that one.
     */
    @Override
    public void drawBound(Canvas canvas, int activeFunctionId, Paint normalPaint, Paint modePaint) {
        if (!isSelected()) {
            return;
        }
        RectF rect = getRect();
        int save = canvas.save();
        // Outline and handles are laid out on the unrotated rect, so the canvas is turned about
        // its center to match the sticker; restoring to the saved count undoes this for whatever
        // is drawn next.
        canvas.rotate(getDegree(), rect.centerX(), rect.centerY());
        // In an edit mode, or a doodle/warp mode with an active mode, only the outline in
        // modePaint is drawn and no handle.
        if (isEnterEditMode() || (isDoodleWarpMode() && getActiveMode() != 0)) {
            canvas.drawRect(rect, modePaint);
        } else {
            canvas.drawRect(rect, normalPaint);
            for (int i = 0; i < mFunctions.size(); i++) {
                StickerFunction function = mFunctions.valueAt(i);
                if (function.getType() == FUNCTION_ROTATE) {
                    function.drawCircles(canvas, paint);
                } else if (activeFunctionId != 3) {
                    function.drawStickers(canvas, mCacheIntRect);
                }
            }
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void countOtherRect() {
        for (int i = 0; i < mFunctions.size(); i++) {
            // Every handle is recomputed from the current rect with the shared circle size.
            StickerLayout.computeFunctionRects(mFunctions.valueAt(i), getRect(), StickerUtils.operationCircleSize);
        }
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
        return hashCode();
    }
}
