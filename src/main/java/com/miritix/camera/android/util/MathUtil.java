package com.miritix.camera.android.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Small geometry helpers.
 */
public class MathUtil {

    /** The quadrant of the vector (x, y): 1 (x > 0, y >= 0), 2 (x <= 0, y > 0), 3 (x < 0, y <= 0), 4 (x >= 0, y < 0); 0 for (0, 0). */
    public static int getLocation(float x, float y) {
        if (x > 0 && y >= 0) return 1;
        if (x <= 0 && y > 0) return 2;
        if (x < 0 && y <= 0) return 3;
        if (x >= 0 && y < 0) return 4;
        return 0;
    }

    /** Rounds src into dst. */
    public static void convertToRect(Rect dst, RectF src) {
        src.round(dst);
    }
}
