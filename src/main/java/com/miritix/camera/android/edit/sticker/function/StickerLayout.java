package com.miritix.camera.android.edit.sticker.function;

import android.graphics.RectF;

/**
 * Places a function's handles on the corners of its sticker: id 0 top left, 1 top right, 2 bottom
 * right, 3 bottom left; each handle a square of circleSize centered on its corner.
 */
public class StickerLayout {

    public static void computeFunctionRects(StickerFunction function, RectF rect, int circleSize) {
        int[] ids = function.getFunctionIds();
        float half = circleSize / 2f;
        for (int i = 0; i < ids.length; i++) {
            float x = ids[i] == 0 || ids[i] == 3 ? rect.left : rect.right;
            float y = ids[i] == 0 || ids[i] == 1 ? rect.top : rect.bottom;
            function.getRects()[i].set(x - half, y - half, x + half, y + half);
            function.getMappedRects()[i].set(function.getRects()[i]);
        }
    }
}
