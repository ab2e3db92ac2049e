/*
 * Draws a palette as equal square cells along the bottom of the view, left to right, with one cell
 * raised to mark the selection. A tap that ends on the view selects the cell under the finger and
 * reports its colour to the listener. setSelectedColor and setSelectedIndex(false) only change the
 * highlight, while setSelectedIndex(true) also notifies the listener. setColorList should come
 * first, since selection indexes refer to the current array.
 */
package com.miritix.camera.android.edit.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour cells across the view's width; the selected cell stands higher than the others
 * by getAddHeight of a cell.
 */
public class ColorListView extends View {

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    private int[] colors = new int[0];
    /**
     * -1 means no cell is raised. It also survives setColorList unchanged, so it can point past a
     * shorter new list.
     */
    private int selectedIndex = -1;
    private ColorSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorListView(Context context) {
        this(context, null);
    }

    public ColorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorList(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** How much higher the selected cell stands, for cells of the given height. */
    public float getAddHeight(float cellHeight) {
        return cellHeight * 0.3f;
    }

    public void setSelectedColorListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /** Selects the cell of that colour (none if it isn't in the list). */
    public void setSelectedColor(int color) {
        // Scans the whole list without stopping early, so with duplicate colours the last match
        // wins. A colour not in the list leaves -1.
        selectedIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedIndex = i;
            }
        }
        invalidate();
    }

    public void setSelectedIndex(int index, boolean notify) {
        selectedIndex = index;
        invalidate();
        // The index is stored even when it is out of range, but the listener hears only about a
        // real cell.
        if (notify && listener != null && index >= 0 && index < colors.length) {
            listener.onColorSelected(colors[index]);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) {
            return;
        }
        // Cells are square, with their side equal to width divided by count. At 700 pixels and 7
        // colours each cell is 100×100, and the selected one is drawn 130 high from the bottom
        // edge.
        float cell = getWidth() * 1f / colors.length;
        float add = getAddHeight(cell);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float top = i == selectedIndex ? getHeight() - cell - add : getHeight() - cell;
            canvas.drawRect(i * cell, top, (i + 1) * cell, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false before layout or with no colours, so the view does not claim the gesture.
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Maps x to a cell. x equal to the full width would give count, and a negative x
            // truncates to 0, so the clamp keeps the index within 0..count-1.
            int index = (int) (event.getX() / (getWidth() * 1f / colors.length));
            setSelectedIndex(Math.max(0, Math.min(colors.length - 1, index)), true);
        }
        // Claims DOWN and MOVE as well, which is required for the UP event to arrive here.
        return true;
    }
}
