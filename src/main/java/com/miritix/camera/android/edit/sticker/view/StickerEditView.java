/*
 * Shows a bitmap fitted into the view through a picture-to-view matrix and keeps a list of
 * stickers drawn over it in view pixels, with at most one selected. Touches go to the selected
 * sticker's handles first (delete, flip, or a turn-and-resize drag). Otherwise a hit test runs
 * from the top sticker down, selects the sticker it finds and then drags it. updateMatrix runs
 * before each draw, placement and export, so the matrix and the picture's view rect match the
 * current size. getFinalBitmap uses the matrix's inverse to draw the stickers into a full-size
 * copy of the picture.
 */
package com.miritix.camera.android.edit.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerData;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.bean.BitmapSticker;
import com.miritix.camera.android.edit.sticker.bean.BitmapStickerVariant;
import com.miritix.camera.android.edit.sticker.util.StickerChangeListener;
import com.miritix.camera.android.edit.sticker.util.StickerEditListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.util.ViewRectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor picture with stickers on it. A sticker is dragged to move it; its handles delete,
 * flip, or turn and resize it. getFinalBitmap draws the stickers into the picture.
 */
public class StickerEditView extends View implements StickerChangeListener {

    private Bitmap bitmap;
    /**
     * Drawing order, last on top; the touch hit test walks it from the end so the topmost sticker
     * wins.
     */
    private final List<AbstractStickerBean> stickers = new ArrayList<>();
    private AbstractStickerBean selected;
    /**
     * Remembered per type so that addSticker gives stickers added later the same mode.
     */
    private final Map<ResourceType, Integer> editModes = new HashMap<>();
    private StickerEditListener listener;
    private boolean showOriginal;
    private boolean hasPopView;
    /**
     * The same object is passed to every sticker, so changes made by updateMatrix reach them all.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The picture's bounds in view pixels; empty before layout or without a bitmap.
     */
    private final RectF imageRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint modePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle hit on the last ACTION_DOWN; it steers the moves that follow.
     */
    private int touchFunction;
    private float lastX, lastY;
    /**
     * Rotate-drag values captured on ACTION_DOWN, so each move is measured from the press and not
     * from the previous move.
     */
    private float startDegree, startAngle, startDistance, startWidth;

    public StickerEditView(Context context) {
        this(context, null);
    }

    public StickerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setColor(Color.WHITE);
        normalPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        modePaint.set(normalPaint);
        // Same 2dp white stroke as normalPaint, but dashed: 12 on, 8 off.
        modePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setListener(StickerEditListener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** While the sticker panel is open new stickers go in the upper half of the picture. */
    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    /** Mode flags given to stickers of that kind placed from now on. */
    public void enableEditMode(ResourceType type, int mode) {
        editModes.put(type, mode);
        for (AbstractStickerBean sticker : stickers) {
            if (sticker.getType() == type) {
                sticker.enableEditMode(mode);
            }
        }
    }

    public void addNormalSticker(String name, String packageName, Bitmap sticker, boolean select) {
        addSticker(new BitmapSticker(new StickerData(name, packageName, sticker, ResourceType.NORMAL_STICKER),
                this, matrix, placeRect()), select);
    }

    /** Puts the sticker in place of any sticker of the same kind. */
    public void addReplaceSticker(String name, String packageName, Bitmap sticker, ResourceType type,
                                  boolean select, boolean replace) {
        if (sticker == null) {
            return;
        }
        if (replace) {
            // Walks backwards so that remove(i) shifts only entries already checked.
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (stickers.get(i).getType() == type) {
                    stickers.remove(i).release();
                }
            }
        }
        addSticker(new BitmapStickerVariant(new StickerData(name, packageName, sticker, type),
                this, matrix, placeRect()), select);
    }

    private void addSticker(AbstractStickerBean sticker, boolean select) {
        // The type's mode is applied before the sticker is listed and selected.
        Integer mode = editModes.get(sticker.getType());
        if (mode != null) {
            sticker.enableEditMode(mode);
        }
        stickers.add(sticker);
        if (select) {
            select(sticker);
        }
        stickersChanged();
    }

    private RectF placeRect() {
        // Refreshes imageRect first. Before layout or without a bitmap it stays empty and the
        // whole view is used, which is 0x0 until the view is measured.
        updateMatrix();
        RectF area = new RectF(imageRect);
        if (area.isEmpty()) {
            area.set(0, 0, getWidth(), getHeight());
        }
        if (hasPopView) {
            // Upper half only: a picture rect from top 100 to bottom 1500 gets bottom 800.
            area.bottom = area.centerY();
        }
        return area;
    }

    /** Alpha 0..100 for the stickers of that kind. */
    public void setAlphaProgress(ResourceType type, int alpha) {
        for (AbstractStickerBean sticker : stickers) {
            if (sticker.getType() == type) {
                sticker.setAlpha(alpha);
            }
        }
    }

    public void deleteAllSticker() {
        for (AbstractStickerBean sticker : stickers) {
            sticker.release();
        }
        stickers.clear();
        selected = null;
        stickersChanged();
    }

    public void reset() {
        deleteAllSticker();
        bitmap = null;
        showOriginal = false;
        invalidate();
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    /** The picture with all stickers drawn in at the picture's own size. */
    public Bitmap getFinalBitmap() {
        if (bitmap == null) {
            return null;
        }
        // A mutable copy, so the shown bitmap itself is not drawn into.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        updateMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        Canvas canvas = new Canvas(result);
        // Stickers hold view coordinates, and the inverse of picture-to-view maps them to picture
        // pixels. A 2000-pixel-wide picture shown 1000 wide is scaled by 0.5, so a sticker 100
        // view pixels wide comes out 200 wide. Before layout the matrix is identity, and stickers
        // are drawn at their view coordinates.
        canvas.concat(inverse);
        for (AbstractStickerBean sticker : stickers) {
            // Only draw is called, not drawBound, so no outline or handle ends up in the result.
            sticker.draw(canvas);
        }
        return result;
    }

    @Override
    public void onStickerChanged(AbstractStickerBean sticker) {
        invalidate();
    }

    private void select(AbstractStickerBean sticker) {
        // Deselecting the previous sticker first keeps at most one marked; a null sticker just
        // clears the selection.
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = sticker;
        if (sticker != null) {
            sticker.setSelected(true);
        }
        invalidate();
    }

    private void stickersChanged() {
        invalidate();
        if (listener != null) {
            listener.onStickersChanged(!stickers.isEmpty());
        }
    }

    private void updateMatrix() {
        matrix.reset();
        imageRect.setEmpty();
        // With nothing to fit, the matrix stays identity and the rect stays empty; placeRect and
        // onDraw both handle this case.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ViewRectUtil.fitCenter(this, bitmap, matrix, imageRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        if (showOriginal) {
            return;
        }
        int save = canvas.save();
        // Sticker parts outside the picture are hidden. Outlines and handles are drawn after the
        // restore, so those on the picture's edge stay whole.
        canvas.clipRect(imageRect);
        for (AbstractStickerBean sticker : stickers) {
            sticker.draw(canvas);
        }
        canvas.restoreToCount(save);
        for (AbstractStickerBean sticker : stickers) {
            // 0 is passed as the active function; for ImageStickerBean this keeps every handle
            // drawn.
            sticker.drawBound(canvas, 0, normalPaint, modePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showOriginal) {
            // Returning false leaves the gesture unconsumed while the original is shown.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With nothing selected, 0 stands for no handle and the touch goes to the hit
                // test.
                touchFunction = selected == null ? 0 : selected.findFunction(x, y);
                if (touchFunction == AbstractStickerBean.FUNCTION_DELETE) {
                    stickers.remove(selected);
                    selected.release();
                    selected = null;
                    stickersChanged();
                    // Returns before lastX/lastY are updated; because selected is now null, the
                    // following moves do nothing.
                    return true;
                } else if (touchFunction == AbstractStickerBean.FUNCTION_FLIP) {
                    selected.flip(true, true);
                    break;
                } else if (touchFunction == AbstractStickerBean.FUNCTION_ROTATE) {
                    RectF r = selected.getRect();
                    startDegree = selected.getDegree();
                    startAngle = angle(r, x, y);
                    startDistance = distance(r, x, y);
                    startWidth = r.width();
                } else {
                    AbstractStickerBean touched = null;
                    for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                        // The touch is turned back into the sticker's unrotated frame so that
                        // inRect can test its plain rect.
                        float[] pt = stickers.get(i).getBeforeRotationPoints(x, y);
                        if (stickers.get(i).inRect(pt[0], pt[1])) {
                            touched = stickers.get(i);
                        }
                    }
                    select(touched);
                    if (touched == null) {
                        // A tap on empty space deselects, and the moves that follow are ignored.
                        return true;
                    }
                    if (listener != null) {
                        listener.onDimChanged(1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    break;
                }
                if (touchFunction == AbstractStickerBean.FUNCTION_ROTATE) {
                    RectF r = selected.getRect();
                    // Width follows the finger's distance from the center: a sticker 300 wide,
                    // pressed 150 away and now 200 away, becomes 400 wide. It never goes below
                    // scaleSmallestSize, and startDistance is floored at 1 to avoid dividing by
                    // zero.
                    float width = Math.max(StickerUtils.scaleSmallestSize, startWidth * distance(r, x, y) / Math.max(1f, startDistance));
                    // addDegree takes a change, so the current degree is subtracted from the
                    // target (start degree plus the angle turned since the press). With a start of
                    // 10, an angle going from 45 to 90 and a current degree of 30, it adds 25 and
                    // reaches 55.
                    selected.addDegree(startDegree + angle(r, x, y) - startAngle - selected.getDegree());
                    selected.changeScale(width / r.width());
                } else {
                    // Drags by the change since the previous event; lastX/lastY are updated below
                    // for every event that gets there.
                    selected.move(x - lastX, y - lastY);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Angle of the point about the rect's center in degrees, from -180 to 180, with 0 to the right
     * and growing clockwise on screen because y points down.
     */
    private static float angle(RectF r, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - r.centerY(), x - r.centerX()));
    }

    private static float distance(RectF r, float x, float y) {
        return (float) Math.hypot(x - r.centerX(), y - r.centerY());
    }
}
