/*
 * Models one group of sticker control handles: a type that picks the icon and drawing style, and
 * one rect per function id. Callers fill the rects through getRects and getMappedRects and shift
 * them together with offset. They are then drawn either as icons or as circles. StickerFlags tests
 * single bits of an int flag value.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.MathUtil;

public class StickerFunction {

    /**
     * One rect per entry of functionIds; both draw methods read these.
     */
    RectF[] rects;
    /**
     * Parallel to rects and the same length. offset moves it along with rects, but neither draw
     * method reads it.
     */
    RectF[] mappedRects;

    int type;
    int[] functionIds;

    /**
     * Each id gets its own pair of empty rects. With no ids, both arrays are empty, and offset and
     * the draw methods do nothing.
     */
    public StickerFunction(int type, int... ids) {
        this.type = type;
        this.functionIds = ids;
        rects = new RectF[functionIds.length];
        mappedRects = new RectF[functionIds.length];
        for (int i = 0; i < functionIds.length; i++) {
            rects[i] = new RectF();
            mappedRects[i] = new RectF();
        }
    }

    // Icon drawn for this function type.
    public Drawable getDrawable2() {
        // Type 2 gets the close icon, 7 the flip icon and 11 the cutout add icon. Every other
        // type, including unlisted ones, gets the rotate icon. Resources are looked up on every
        // call.
        if (type == 1) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 2) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_close);
        } else if (type == 3) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 4) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 5) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 6) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 7) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_flip);
        } else if (type == 8) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 10) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        } else if (type == 11) {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.cutout_add_one);
        } else {
            return CameraApp.getApplication().getResources()
                    .getDrawable(R.mipmap.edit_sticker_rotate);
        }
    }

    public RectF[] getRects() {
        return rects;
    }

    public RectF[] getMappedRects() {
        return mappedRects;
    }

    public int[] getFunctionIds() {
        return functionIds;
    }

    public int getType() {
        return type;
    }

    public static class StickerFlags {
        /**
         * Each helper reports whether one bit is set in flag and ignores the others. For example,
         * a flag of 5 passes only hasFlag1 and hasFlag4.
         */
        public static boolean hasFlag1(int flag) {
            return (flag & 1) == 1;
        }

        public static boolean hasFlag2(int flag) {
            return (flag & 2) == 2;
        }

        public static boolean hasFlag4(int flag) {
            return (flag & 4) == 4;
        }

        public static boolean hasFlag8(int flag) {
            return (flag & 8) == 8;
        }

        public static boolean hasFlag16(int flag) {
            return (flag & 0x10) == 16;
        }

        public static boolean hasFlag32(int flag) {
            return (flag & 0x20) == 32;
        }
    }

    public void offset(float dx, float dy) {
        // Moves both rect sets by the same amount so they stay aligned.
        for (RectF rect : rects) {
            rect.offset(dx, dy);
        }

        for (RectF rect : mappedRects) {
            rect.offset(dx, dy);
        }
    }

    public void drawStickers(Canvas canvas, Rect mCacheIntRect) {
        // The icon is loaded once per call and shared by every rect. mCacheIntRect is overwritten
        // with each rect's integer bounds before the icon is drawn there.
        Drawable drawable = getDrawable2();
        RectF[] rects = getRects();
        for (RectF rect : rects) {
            MathUtil.convertToRect(mCacheIntRect, rect);
            drawable.setBounds(mCacheIntRect);
            drawable.draw(canvas);
        }
    }

    public void drawCircles(Canvas canvas, Paint mPaint) {
        RectF[] rects = getRects();
        for (RectF rect : rects) {
            // The radius is half the rect width, so a square rect gives a circle touching its
            // sides; the height is not used.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, mPaint);
        }
    }

}
