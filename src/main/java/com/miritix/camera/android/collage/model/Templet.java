package com.miritix.camera.android.collage.model;

import android.graphics.RectF;

/**
 * A collage layout: one cell a photo, each a rect in fractions (0..1) of the square collage.
 */
public class Templet {
    private final RectF[] cells;

    public Templet(RectF... cells) {
        this.cells = cells;
    }

    public int getNumber() {
        return cells.length;
    }

    public RectF getCell(int index) {
        return cells[index];
    }
}
