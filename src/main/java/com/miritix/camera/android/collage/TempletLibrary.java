package com.miritix.camera.android.collage;

import android.graphics.RectF;
import android.util.SparseArray;

import com.miritix.camera.android.collage.model.Templet;

import java.util.ArrayList;

/**
 * The collage layouts by photo count (1 to 9): the photos in rows, in columns, and in a grid.
 */
public class TempletLibrary {
    public static final SparseArray<ArrayList<Templet>> TEMPLETS = new SparseArray<>();

    static {
        for (int n = 1; n <= 9; n++) {
            ArrayList<Templet> list = new ArrayList<>();
            list.add(grid(n, (int) Math.ceil(Math.sqrt(n))));
            if (n > 1) {
                list.add(grid(n, 1));
                list.add(grid(n, n));
            }
            TEMPLETS.put(n, list);
        }
    }

    /** n cells in rows of `columns`; the last row's cells share its whole width. */
    private static Templet grid(int n, int columns) {
        int rows = (int) Math.ceil(n / (float) columns);
        RectF[] cells = new RectF[n];
        for (int i = 0; i < n; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? n - row * columns : columns;
            int col = i % columns;
            cells[i] = new RectF(col / (float) inRow, row / (float) rows, (col + 1) / (float) inRow, (row + 1) / (float) rows);
        }
        return new Templet(cells);
    }
}
