package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerData;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.util.StickerChangeListener;

/**
 * A sticker placed on the editor's picture, in view coordinates: its picture, rect, degree,
 * alpha and horizontal flip, and its handles (functions): 2 delete (top left), 7 flip (top right),
 * 3 rotate and resize (bottom right).
 */
public abstract class AbstractStickerBean<T extends StickerData> {

    public static final int FUNCTION_DELETE = 2;
    public static final int FUNCTION_ROTATE = 3;
    public static final int FUNCTION_FLIP = 7;

    private final T target;
    private final StickerChangeListener listener;
    private final Matrix matrix;
    private Bitmap bitmap;
    private RectF rect = new RectF();
    private float degree;
    private boolean selected;
    private boolean flipped;
    private int modeFlags;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    protected SparseArray<StickerFunction> mFunctions = new SparseArray<>();
    protected Rect mCacheIntRect = new Rect();

    public AbstractStickerBean(T target, StickerChangeListener listener, Matrix matrix) {
        this.target = target;
        this.listener = listener;
        this.matrix = matrix;
        mFunctions.put(FUNCTION_DELETE, new StickerFunction(FUNCTION_DELETE, 0));
        mFunctions.put(FUNCTION_FLIP, new StickerFunction(FUNCTION_FLIP, 1));
        mFunctions.put(FUNCTION_ROTATE, new StickerFunction(FUNCTION_ROTATE, 2));
    }

    protected void init(Bitmap bitmap, RectF rect, float degree) {
        this.bitmap = bitmap;
        this.rect = rect;
        this.degree = degree;
        countOtherRect();
    }

    public T getTarget() {
        return target;
    }

    /** The picture matrix the sticker was placed under. */
    public Matrix getMatrix() {
        return matrix;
    }

    public RectF getRect() {
        return rect;
    }

    public float getDegree() {
        return degree;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SparseArray<StickerFunction> getFunctions() {
        return mFunctions;
    }

    public void setModeFlags(int modeFlags) {
        this.modeFlags = modeFlags;
    }

    public boolean isModeEnable(int flag) {
        return (modeFlags & flag) == flag;
    }

    public boolean isDoodleWarpMode() {
        return false;
    }

    public int getActiveMode() {
        return 0;
    }

    public boolean isEnterEditMode() {
        return false;
    }

    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        changed();
    }

    public void flip() {
        flipped = !flipped;
        changed();
    }

    public void moveBy(float dx, float dy) {
        rect.offset(dx, dy);
        countOtherRect();
        changed();
    }

    /** Turns the sticker to degree and scales it about its center. */
    public void rotateAndScale(float degree, float scale) {
        this.degree = degree;
        float w = rect.width() * scale / 2, h = rect.height() * scale / 2;
        float cx = rect.centerX(), cy = rect.centerY();
        rect.set(cx - w, cy - h, cx + w, cy + h);
        countOtherRect();
        changed();
    }

    /** The point (x, y) turned back by the sticker's degree, so it can be tested against rects. */
    public float[] unrotate(float x, float y) {
        float[] pt = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-degree, rect.centerX(), rect.centerY());
        m.mapPoints(pt);
        return pt;
    }

    public boolean contains(float x, float y) {
        float[] pt = unrotate(x, y);
        return rect.contains(pt[0], pt[1]);
    }

    /** The function whose handle is at (x, y), or 0. */
    public int findFunction(float x, float y) {
        float[] pt = unrotate(x, y);
        for (int i = 0; i < mFunctions.size(); i++) {
            for (RectF r : mFunctions.valueAt(i).getRects()) {
                if (r.contains(pt[0], pt[1])) {
                    return mFunctions.keyAt(i);
                }
            }
        }
        return 0;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int save = canvas.save();
        canvas.rotate(degree, rect.centerX(), rect.centerY());
        if (flipped) {
            canvas.scale(-1, 1, rect.centerX(), rect.centerY());
        }
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        canvas.restoreToCount(save);
    }

    private void changed() {
        if (listener != null) {
            listener.onStickerChanged();
        }
    }

    public void release() {
        bitmap = null;
    }

    public abstract void drawBound(Canvas canvas, int activeFunctionId, Paint normalPaint, Paint modePaint);

    public abstract void countOtherRect();

    public abstract float getStickerDefaultDrawWidth();

    public abstract float getStickerDefaultDrawHeight();

    public abstract String getPackageName();

    public abstract ResourceType getType();

    public abstract int getKey();
}
