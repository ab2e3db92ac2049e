package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerData;
import com.miritix.camera.android.edit.sticker.function.BlurCache;
import com.miritix.camera.android.edit.sticker.function.ImageWarpHelper;
import com.miritix.camera.android.edit.sticker.function.StickerAdjustHelper;
import com.miritix.camera.android.edit.sticker.function.StickerDoodleHelper;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.util.StickerChangeListener;
import com.miritix.camera.android.edit.sticker.util.StickerEditListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.util.DensityUtil;

/**
 * A sticker placed on the editor's picture, in view coordinates: its picture, rect, degree and
 * flips, and its handles (functions, keyed by type): 2 delete (top left), 7 flip (top right),
 * 1 rotate and resize (bottom right). Its edit modes (flags) are 1 doodle, 2 colour adjust,
 * 4 warp and 8 change colour; doodle strokes and warps change its picture with undo history.
 * Points given as "unrotated" are view points turned back by the sticker's degree
 * (getBeforeRotationPoints).
 */
public abstract class AbstractStickerBean<T extends StickerData> {

    public static final int FUNCTION_ROTATE = 1;
    public static final int FUNCTION_DELETE = 2;
    public static final int FUNCTION_FLIP = 7;
    public static final int FUNCTION_COPY = 11;

    private static final int MODE_DOODLE = 1;
    private static final int MODE_ADJUST = 2;
    private static final int MODE_WARP = 4;

    private final T target;
    private final StickerChangeListener listener;
    private final Matrix lastImageMatrix;
    private Bitmap bitmap;
    private RectF rect = new RectF();
    private float degree;
    private boolean selected;
    private boolean touching;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int modeFlags;
    private int activeMode;
    private boolean enterEditMode;
    private boolean doodleWarpMode;
    private boolean canDoodle = true;
    private StickerAdjustHelper adjustHelper;
    private StickerDoodleHelper doodleHelper;
    private ImageWarpHelper imageWarpHelper;
    private BlurCache changeColorHelper;
    private StickerEditListener editListener;
    // What enterEditMode and openDoodleAndWarp started from, for cancelling.
    private Bitmap editStartBitmap;
    private int[] editStartAdjust;
    private Bitmap makeoverStartBitmap;
    private int makeoverStartFlags;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF touchRect = new RectF();
    protected SparseArray<StickerFunction> mFunctions = new SparseArray<>();
    protected Rect mCacheIntRect = new Rect();

    /** matrix: the picture's matrix in the view when the sticker is placed. */
    public AbstractStickerBean(T target, StickerChangeListener listener, Matrix matrix) {
        this.target = target;
        this.listener = listener;
        this.lastImageMatrix = new Matrix(matrix);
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

    public RectF getRect() {
        return rect;
    }

    public float getDegree() {
        return degree;
    }

    /** The sticker's picture as it is now (after doodles, warps, colour changes). */
    public Bitmap getCurrentBitmap() {
        return bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isEnableDraw() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public boolean canSelected() {
        return true;
    }

    public SparseArray<StickerFunction> getFunctions() {
        return mFunctions;
    }

    // ---- place, move, turn, resize, flip

    public void move(float dx, float dy) {
        rect.offset(dx, dy);
        countOtherRect();
        changed();
    }

    /** Scales the sticker about its center. */
    public void changeScale(float scale) {
        float w = rect.width() * scale / 2, h = rect.height() * scale / 2;
        float cx = rect.centerX(), cy = rect.centerY();
        rect.set(cx - w, cy - h, cx + w, cy + h);
        countOtherRect();
        changed();
    }

    public void addDegree(float degree) {
        this.degree = (this.degree + degree) % 360;
        changed();
    }

    /** The rotate handle dragged from (x0, y0) to (x1, y1): turns and scales about the center. */
    public void dealCurScaleAndRotation(float x0, float y0, float x1, float y1) {
        float cx = rect.centerX(), cy = rect.centerY();
        float d0 = (float) Math.hypot(x0 - cx, y0 - cy);
        if (d0 > 0) {
            changeScale((float) Math.hypot(x1 - cx, y1 - cy) / d0);
        }
        addDegree((float) Math.toDegrees(Math.atan2(y1 - cy, x1 - cx) - Math.atan2(y0 - cy, x0 - cx)));
    }

    /** Stretches the left (or right) side by offset, in unrotated coordinates. */
    public void operationX(boolean left, float offset) {
        if (left) {
            rect.left += offset;
        } else {
            rect.right += offset;
        }
        countOtherRect();
        changed();
    }

    /** Stretches the top (or bottom) side by offset, in unrotated coordinates. */
    public void operationY(boolean top, float offset) {
        if (top) {
            rect.top += offset;
        } else {
            rect.bottom += offset;
        }
        countOtherRect();
        changed();
    }

    /** Scales the sticker back up when its shorter side came under the smallest size. */
    public void ensureMiniWidth() {
        float side = Math.min(rect.width(), rect.height());
        if (side > 0 && side < StickerUtils.scaleSmallestSize) {
            changeScale(StickerUtils.scaleSmallestSize / side);
        }
    }

    /** Mirrors the sticker left-right (or upside down); notify tells its view. */
    public void flip(boolean horizontal, boolean notify) {
        if (horizontal) {
            flipHorizontal = !flipHorizontal;
        } else {
            flipVertical = !flipVertical;
        }
        if (notify) {
            changed();
        }
    }

    public boolean hasFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean hasFlipVertical() {
        return flipVertical;
    }

    /** Moves and scales the sticker with the picture when the view's picture matrix changed. */
    public void dealImageScaleMove(Matrix imageMatrix, Matrix scaleMatrix) {
        if (!lastImageMatrix.invert(scaleMatrix)) {
            return;
        }
        scaleMatrix.postConcat(imageMatrix);
        scaleMatrix.mapRect(rect);
        lastImageMatrix.set(imageMatrix);
        countOtherRect();
        changed();
    }

    // ---- hit tests

    /** The view point (x, y) turned back by the sticker's degree about its center. */
    public float[] getBeforeRotationPoints(float x, float y) {
        float[] pt = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-degree, rect.centerX(), rect.centerY());
        m.mapPoints(pt);
        return pt;
    }

    /** Whether the unrotated point is on the sticker. */
    public boolean inRect(float x, float y) {
        return rect.contains(x, y);
    }

    /** Whether the sticker's picture is not transparent at the unrotated point. */
    public boolean hasContent(float x, float y) {
        if (!isEnableDraw()) {
            return false;
        }
        float[] p = toBitmapPoint(x, y);
        int px = (int) p[0], py = (int) p[1];
        return px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()
                && Color.alpha(bitmap.getPixel(px, py)) != 0;
    }

    /** The function whose handle is at the view point (x, y), or 0. */
    public int findFunction(float x, float y) {
        float[] pt = getBeforeRotationPoints(x, y);
        return functionAt(pt[0], pt[1]);
    }

    /**
     * The view's touch mode for a press at the unrotated point: 3 rotate handle, 13 delete,
     * 14 flip, 18 copy, else defaultMode.
     */
    public int getSelectMode(float x, float y, int defaultMode) {
        switch (functionAt(x, y)) {
            case FUNCTION_ROTATE:
                return 3;
            case FUNCTION_DELETE:
                return 13;
            case FUNCTION_FLIP:
                return 14;
            case FUNCTION_COPY:
                return 18;
            default:
                return defaultMode;
        }
    }

    private int functionAt(float x, float y) {
        for (int i = 0; i < mFunctions.size(); i++) {
            for (RectF r : mFunctions.valueAt(i).getRects()) {
                touchRect.set(r);
                touchRect.inset(-StickerUtils.touchAddSize, -StickerUtils.touchAddSize);
                if (touchRect.contains(x, y)) {
                    return mFunctions.keyAt(i);
                }
            }
        }
        return 0;
    }

    /** The unrotated view point in the picture's pixels. */
    private float[] toBitmapPoint(float x, float y) {
        float px = (x - rect.left) * bitmap.getWidth() / rect.width();
        float py = (y - rect.top) * bitmap.getHeight() / rect.height();
        return new float[]{flipHorizontal ? bitmap.getWidth() - px : px,
                flipVertical ? bitmap.getHeight() - py : py};
    }

    /** Picture pixels per view pixel. */
    private float bitmapScale() {
        return bitmap.getWidth() / rect.width();
    }

    // ---- drawing

    /** Draws the sticker's picture, turned and flipped, into its rect. */
    public void draw(Canvas canvas) {
        if (!isEnableDraw()) {
            return;
        }
        int save = canvas.save();
        canvas.rotate(degree, rect.centerX(), rect.centerY());
        if (flipHorizontal) {
            canvas.scale(-1, 1, rect.centerX(), rect.centerY());
        }
        if (flipVertical) {
            canvas.scale(1, -1, rect.centerX(), rect.centerY());
        }
        canvas.drawBitmap(bitmap, null, rect, isModeEnable(MODE_ADJUST)
                ? getAdjustHelper().getColorFilterPaint() : bitmapPaint);
        canvas.restoreToCount(save);
    }

    /**
     * Draws the picture within the shown picture's rect, then its outline and handles (for the
     * view's touch mode) within the view, and the pen's size while it is being chosen.
     */
    public void draw(Canvas canvas, RectF viewRect, RectF drawableRect, int touchMode, Paint boundPaint,
                     Paint dashPaint) {
        int save = canvas.save();
        if (drawableRect != null) {
            canvas.clipRect(drawableRect);
        }
        draw(canvas);
        canvas.restoreToCount(save);
        save = canvas.save();
        if (viewRect != null) {
            canvas.clipRect(viewRect);
        }
        drawBound(canvas, touchMode, boundPaint, dashPaint);
        if (doodleHelper != null && doodleHelper.isShowingStrokeWidth()) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), doodleHelper.getStrokeWidth() / 2, boundPaint);
        }
        canvas.restoreToCount(save);
    }

    // ---- edit modes

    public boolean isModeEnable(int flag) {
        return (modeFlags & flag) == flag;
    }

    public void enableEditMode(int mode) {
        modeFlags |= mode;
        changed();
    }

    public void disableEditMode(int mode) {
        modeFlags &= ~mode;
        changed();
    }

    public boolean isDoodleWarpMode() {
        return doodleWarpMode;
    }

    public int getActiveMode() {
        return activeMode;
    }

    public void setActiveMode(int mode) {
        activeMode = mode;
        changed();
    }

    /** Makes doodle (1) or warp (4) the tool that touches use. */
    public void switchToMode(int mode) {
        setActiveMode(mode);
    }

    public boolean isEnterEditMode() {
        return enterEditMode;
    }

    /**
     * Entering keeps the picture and colour values to go back to; leaving without
     * saveCurrentDoodleAndAdjust goes back to them.
     */
    public void setEnterEditMode(boolean enter) {
        if (enter) {
            editStartBitmap = bitmap;
            editStartAdjust = getAdjustHelper().getValues();
        } else if (editStartBitmap != null) {
            bitmap = editStartBitmap;
            if (editStartAdjust != null) {
                adjustHelper.setValues(editStartAdjust);
            }
            if (doodleHelper != null) {
                doodleHelper.save();
            }
            editStartBitmap = null;
        }
        enterEditMode = enter;
        changed();
    }

    /** Keeps the doodles and colour values of this edit. */
    public void saveCurrentDoodleAndAdjust() {
        saveDoodle();
        editStartBitmap = null;
        editStartAdjust = null;
    }

    /**
     * Starts a doodle and warp edit (both enabled), which cancel undoes and save keeps; opening it
     * again while it runs (another tool) keeps its start.
     */
    public void openDoodleAndWarp() {
        if (!doodleWarpMode) {
            makeoverStartBitmap = bitmap;
            makeoverStartFlags = modeFlags;
        }
        modeFlags |= MODE_DOODLE | MODE_WARP;
        doodleWarpMode = true;
        changed();
    }

    public void cancel() {
        if (makeoverStartBitmap != null) {
            bitmap = makeoverStartBitmap;
        }
        save();
    }

    public void save() {
        saveDoodle();
        saveWarp();
        makeoverStartBitmap = null;
        modeFlags = makeoverStartFlags;
        doodleWarpMode = false;
        activeMode = 0;
        changed();
    }

    public void setEditStickerListener(StickerEditListener listener) {
        editListener = listener;
    }

    // ---- colour adjust

    public StickerAdjustHelper getAdjustHelper() {
        if (adjustHelper == null) {
            adjustHelper = new StickerAdjustHelper();
        }
        return adjustHelper;
    }

    /** Alpha as progress 0..100; shown while colour adjust (2) is enabled. */
    public void setAlpha(int alphaProgress) {
        getAdjustHelper().setAlpha(alphaProgress);
        changed();
    }

    public int getAlphaProgress() {
        return getAdjustHelper().getAlpha();
    }

    public void setSaturation(int progress) {
        getAdjustHelper().setSaturation(progress);
        changed();
    }

    public void setHue(int progress) {
        getAdjustHelper().setHue(progress);
        changed();
    }

    public void setBrightness(int progress) {
        getAdjustHelper().setBrightness(progress);
        changed();
    }

    public void setContrast(int progress) {
        getAdjustHelper().setContrast(progress);
        changed();
    }

    public void setChangeColorHelper(BlurCache helper) {
        changeColorHelper = helper;
    }

    /**
     * Takes the colour ("#RRGGBB" or "#AARRGGBB") as the pen's, and with a change-colour helper
     * set recolours the sticker's picture with it (always from the picture it first had there).
     */
    public void changeColor(String color) {
        getDoodleHelper().setColor(color);
        if (changeColorHelper != null && isEnableDraw()) {
            int c = Color.parseColor(color);
            changeColorHelper.cacheIfAbsent(getKey(), bitmap);
            bitmap = changeColorHelper.blur(getKey(), new float[]{Color.red(c) / 255f,
                    Color.green(c) / 255f, Color.blue(c) / 255f, Color.alpha(c) / 255f});
        }
        changed();
    }

    public String getCurColor() {
        return getDoodleHelper().getColor();
    }

    // ---- doodle

    public StickerDoodleHelper getDoodleHelper() {
        if (doodleHelper == null) {
            doodleHelper = new StickerDoodleHelper(DensityUtil.dpToPx(CameraApp.getApplication(), 20f));
        }
        return doodleHelper;
    }

    public boolean canDoodle() {
        return canDoodle;
    }

    public void setCanDoodle(boolean canDoodle) {
        this.canDoodle = canDoodle;
    }

    public void switchToPaint() {
        getDoodleHelper().switchToPaint();
    }

    public void switchToEraser() {
        getDoodleHelper().switchToEraser();
    }

    public void switchToHardPen() {
        getDoodleHelper().switchToHardPen();
    }

    public void switchToSoftPen() {
        getDoodleHelper().switchToSoftPen();
    }

    /** The pen's width in dp. */
    public void setStrokeWidth(float width) {
        getDoodleHelper().setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), width));
        changed();
    }

    /** While the width is being chosen, the pen's size is shown on the sticker. */
    public void setStrokeWidthStart() {
        getDoodleHelper().setShowingStrokeWidth(true);
        changed();
    }

    public void setStrokeWidthEnd() {
        getDoodleHelper().setShowingStrokeWidth(false);
        changed();
    }

    /** A stroke starts at the unrotated point. */
    public void setDownPoint(float x, float y) {
        if (!isEnableDraw()) {
            return;
        }
        float[] p = toBitmapPoint(x, y);
        bitmap = getDoodleHelper().start(bitmap, p[0], p[1], bitmapScale());
        changed();
    }

    public void setMovePoint(float x, float y) {
        if (!isEnableDraw()) {
            return;
        }
        float[] p = toBitmapPoint(x, y);
        getDoodleHelper().moveTo(p[0], p[1]);
        changed();
    }

    /** The stroke ends at the unrotated point; the edit listener gets the undo/redo state. */
    public void setUpPoint(float x, float y) {
        if (!isEnableDraw()) {
            return;
        }
        float[] p = toBitmapPoint(x, y);
        getDoodleHelper().end(p[0], p[1]);
        changed();
        if (editListener != null) {
            editListener.onWarpChanged(!isUndoEmpty(), !isRedoEmpty(), isEffected());
        }
    }

    /** Keeps the strokes drawn so far (their history is dropped). */
    public void saveDoodle() {
        if (doodleHelper != null) {
            doodleHelper.save();
        }
    }

    // ---- warp

    public void setImageWarpHelper(ImageWarpHelper helper) {
        imageWarpHelper = helper;
    }

    public ImageWarpHelper getImageWarpHelper() {
        return imageWarpHelper;
    }

    /** Warps the picture by a drag between the two view points. */
    public void warpImage(float x0, float y0, float x1, float y1) {
        if (imageWarpHelper == null || !isEnableDraw()) {
            return;
        }
        float[] p0 = getBeforeRotationPoints(x0, y0);
        p0 = toBitmapPoint(p0[0], p0[1]);
        float[] p1 = getBeforeRotationPoints(x1, y1);
        p1 = toBitmapPoint(p1[0], p1[1]);
        bitmap = imageWarpHelper.warp(getKey(), bitmap, p0[0], p0[1], p1[0], p1[1], bitmapScale());
        changed();
    }

    /** Keeps the warps done so far (their history is dropped). */
    public void saveWarp() {
        if (imageWarpHelper != null) {
            imageWarpHelper.save(getKey());
        }
    }

    // ---- history of the active tool (warp while warp is active, else doodle)

    private boolean warpActive() {
        return activeMode == MODE_WARP && imageWarpHelper != null;
    }

    public void redo() {
        if (warpActive()) {
            bitmap = imageWarpHelper.redo(getKey(), bitmap);
        } else {
            bitmap = getDoodleHelper().redo(bitmap);
        }
        changed();
    }

    public boolean isUndoEmpty() {
        return warpActive() ? imageWarpHelper.isUndoEmpty(getKey()) : getDoodleHelper().isUndoEmpty();
    }

    public boolean isRedoEmpty() {
        return warpActive() ? imageWarpHelper.isRedoEmpty(getKey()) : getDoodleHelper().isRedoEmpty();
    }

    public boolean isEffected() {
        return warpActive() ? imageWarpHelper.isEffected(getKey()) : getDoodleHelper().isChanged();
    }

    private void changed() {
        if (listener != null) {
            listener.onStickerChanged(this);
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
