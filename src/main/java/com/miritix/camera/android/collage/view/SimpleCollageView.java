/*
 * Lays one SingleBlockView per templet cell in the largest centered square, with a border of
 * adjustable width between and around the cells. All touches are intercepted here. A tap selects a
 * cell for editing, a drag inside a cell pans its photo, and a drag out of the cell or a long
 * press picks the cell up. While a cell is picked up, the delegate moves a cover, and dropping it
 * on another cell swaps the two cells' pictures. Editing calls (filter result, new photo, rotate,
 * flip) act on the selected cell only.
 */
package com.miritix.camera.android.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.miritix.camera.android.collage.CollageActionListener;
import com.miritix.camera.android.collage.model.Templet;
import com.miritix.camera.android.util.ViewRectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A square collage of SingleBlockViews laid out by a Templet, with a border between the cells.
 * A tap opens a cell for editing; a drag moves its photo inside it, and a drag out of it (or a
 * long press) picks it up to drop on another cell, which swaps the two photos.
 */
public class SimpleCollageView extends FrameLayout {
    /**
     * Long press delay in milliseconds.
     */
    private static final long LONG_PRESS = 500;
    private final List<SingleBlockView> blocks = new ArrayList<>();
    /**
     * Photo i goes to block i in setTemplet.
     */
    private List<Bitmap> sourceBitmaps = new ArrayList<>();
    private Templet templet;
    private CollageActionListener delegate;
    private int distance;
    /**
     * downBlock is the cell under the current gesture (null between gestures or when the touch
     * started on the border); selectedBlock is the cell open for editing and lasts across
     * gestures.
     */
    private SingleBlockView downBlock, selectedBlock;
    private float downX, downY, lastX, lastY;
    /**
     * moved is set once the finger passes the touch slop; pickedUp is set once the cover is shown.
     */
    private boolean moved, pickedUp;
    private final int touchSlop;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Only fires before the finger has moved past the slop. The delegate is set, since
            // this is posted only after onTouchEvent's delegate check.
            if (downBlock != null && !moved) {
                pickUp();
                delegate.showCollageCover(downBlock, lastX, lastY);
            }
        }
    };

    public SimpleCollageView(Context context) {
        this(context, null);
    }

    public SimpleCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSourceBitmaps(List<Bitmap> bitmaps) {
        this.sourceBitmaps = new ArrayList<>(bitmaps);
    }

    public void setCoverDelegate(CollageActionListener delegate) {
        this.delegate = delegate;
    }

    public void setTemplet(Templet templet) {
        this.templet = templet;
        // Adds blocks until there is one per cell, taking the photo at the same index, so
        // sourceBitmaps needs at least that many entries; blocks already made keep their photos
        // and edits.
        while (blocks.size() < templet.getNumber()) {
            SingleBlockView block = new SingleBlockView(getContext());
            Bitmap bitmap = sourceBitmaps.get(blocks.size());
            // The same bitmap serves as photo and filtered picture until a filter is set.
            block.setBitmaps(bitmap, bitmap);
            blocks.add(block);
            addView(block);
        }
        requestLayout();
    }

    public int getTempletNumber() {
        return templet == null ? 0 : templet.getNumber();
    }

    /** The border width, in thousandths of the collage side. */
    public void setDistanceProgress(int progress) {
        this.distance = progress;
        requestLayout();
    }

    public RectF getViewRect() {
        return ViewRectUtil.getViewRect(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (templet == null) {
            return;
        }
        // The collage is the largest square that fits, centered on the free axis.
        int side = Math.min(r - l, b - t);
        float left0 = (r - l - side) / 2f, top0 = (b - t - side) / 2f;
        // Each cell gets gap only on its left and top, and its right and bottom end short of the
        // inner side, so every edge, outer ones included, is gap wide. E.g. side 1000 and distance
        // 20 give gap 20 and inner 980; a cell spanning 0 to 0.5 runs from 20 to 490, and the next
        // one starts at 510.
        float gap = side * distance / 1000f;
        float inner = side - gap;
        for (int i = 0; i < blocks.size(); i++) {
            RectF cell = templet.getCell(i);
            int cl = (int) (left0 + gap + cell.left * inner), ct = (int) (top0 + gap + cell.top * inner);
            int cr = (int) (left0 + cell.right * inner), cb = (int) (top0 + cell.bottom * inner);
            SingleBlockView block = blocks.get(i);
            // Measured exactly before layout so each block gets exactly its cell's size; a gap
            // wider than a cell gives 0 rather than a negative size.
            block.measure(MeasureSpec.makeMeasureSpec(Math.max(0, cr - cl), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, cb - ct), MeasureSpec.EXACTLY));
            block.layout(cl, ct, cr, cb);
        }
    }

    private SingleBlockView blockAt(float x, float y) {
        for (SingleBlockView block : blocks) {
            // Bounds are half-open, so a point on a shared edge falls in only one block; points on
            // the border match no block.
            if (x >= block.getLeft() && x < block.getRight() && y >= block.getTop() && y < block.getBottom()) {
                return block;
            }
        }
        return null;
    }

    private void pickUp() {
        pickedUp = true;
        downBlock.setInChange(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken here, so blocks never get touch events of their own.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a delegate, touches are consumed and ignored.
        if (delegate == null) {
            return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch starting on the border gives null, and the rest of that gesture does
                // nothing.
                downBlock = blockAt(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = pickedUp = false;
                if (downBlock != null) {
                    postDelayed(longPress, LONG_PRESS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downBlock == null) {
                    break;
                }
                // The slop is tested once per gesture; passing it also cancels the pending long
                // press.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                // While picked up, the dragged cell and the cell under the finger are tinted and
                // all others are cleared.
                if (pickedUp) {
                    delegate.moveCollageCover(x, y);
                    SingleBlockView target = blockAt(x, y);
                    for (SingleBlockView block : blocks) {
                        block.setInChange(block == downBlock || block == target);
                    }
                } else if (moved) {
                    // A drag leaving its own cell picks it up, and the cover starts shifted by the
                    // travel since the down event; inside the cell the photo pans by the change
                    // since the last event.
                    if (blockAt(x, y) != downBlock) {
                        pickUp();
                        delegate.showMoveCover(downBlock, x, y, x - downX, y - downY);
                    } else {
                        downBlock.panBy(x - lastX, y - lastY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (downBlock == null) {
                    break;
                }
                if (pickedUp) {
                    // A cancelled gesture never swaps, and the cover always flies back.
                    SingleBlockView target = event.getActionMasked() == MotionEvent.ACTION_UP ? blockAt(x, y) : null;
                    // A drop on its own cell or on the border sends the cover back without
                    // swapping.
                    if (target != null && target != downBlock) {
                        swap(downBlock, target);
                        delegate.closeCollageCoverAndChangBitmap();
                    } else {
                        delegate.closeCollageCover();
                    }
                } else if (!moved) {
                    if (selectedBlock != null) {
                        selectedBlock.setEditSelected(false);
                    }
                    selectedBlock = downBlock;
                    selectedBlock.setEditSelected(true);
                    delegate.showPopView(downBlock);
                }
                // Cleared so later moves are ignored until the next down.
                downBlock = null;
                break;
        }
        // Updated after every event, the down included, so panBy gets only the change since the
        // last event.
        lastX = x;
        lastY = y;
        return true;
    }

    private void swap(SingleBlockView a, SingleBlockView b) {
        // Integer.MAX_VALUE gives scale 1 in getCurrentBitmap, so the filtered picture keeps its
        // full size.
        Bitmap source = a.getSourceBitmap(), current = a.getCurrentBitmap(Integer.MAX_VALUE);
        a.setBitmaps(b.getSourceBitmap(), b.getCurrentBitmap(Integer.MAX_VALUE));
        b.setBitmaps(source, current);
    }

    public void setAllViewNotInChange() {
        for (SingleBlockView block : blocks) {
            block.setInChange(false);
        }
    }

    /** The cell open for editing shows original through its filter as result. */
    public void changeBitmap(Bitmap original, Bitmap result) {
        if (selectedBlock != null) {
            selectedBlock.setBitmaps(original, result);
        }
    }

    /** Puts a new photo into the cell open for editing; its index, or -1 when none is open. */
    public int changeBitmap(Bitmap bitmap) {
        if (selectedBlock == null) {
            return -1;
        }
        selectedBlock.setBitmaps(bitmap, bitmap);
        // The index matches the templet cell and the sourceBitmaps entry.
        return blocks.indexOf(selectedBlock);
    }

    public void cancelSelectEdit() {
        if (selectedBlock != null) {
            selectedBlock.setEditSelected(false);
            selectedBlock = null;
        }
    }

    public void rotation(int degrees) {
        Matrix matrix = new Matrix();
        // Bitmap.createBitmap fits the matrix output to its own bounds, so e.g. 90 degrees turns a
        // 400x300 photo into 300x400.
        matrix.postRotate(degrees);
        transformSelected(matrix);
    }

    public void flip(boolean horizontal) {
        Matrix matrix = new Matrix();
        // Horizontal mirrors the x axis and vertical mirrors the y axis.
        matrix.postScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        transformSelected(matrix);
    }

    private void transformSelected(Matrix matrix) {
        if (selectedBlock == null || selectedBlock.getSourceBitmap() == null) {
            return;
        }
        Bitmap source = selectedBlock.getSourceBitmap();
        Bitmap current = selectedBlock.getCurrentBitmap(Integer.MAX_VALUE);
        Bitmap newSource = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Both the photo and the filtered picture are transformed, so they stay matched.
        Bitmap newCurrent = current == null ? newSource
                : Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true);
        selectedBlock.setBitmaps(newSource, newCurrent);
    }

    /** The collage as shown, without the edit border. */
    public Bitmap getCollageBitmap() {
        // The selection border and tints are cleared first so they are not drawn into the result.
        cancelSelectEdit();
        setAllViewNotInChange();
        int side = Math.min(getWidth(), getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, side), Math.max(1, side), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the centered square to the bitmap's origin; e.g. a 1080x1300 view gives side 1080
        // and a y shift of -110.
        canvas.translate(-(getWidth() - side) / 2f, -(getHeight() - side) / 2f);
        draw(canvas);
        return bitmap;
    }

    public void destory() {
        // A pending long press is removed so it cannot run after the blocks are gone.
        removeCallbacks(longPress);
        removeAllViews();
        blocks.clear();
        selectedBlock = null;
        downBlock = null;
    }
}
