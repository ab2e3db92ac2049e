/*
 * Holds a byte mask the size of the picture and a bitmap that dims its background cells. init
 * segments the picture; touchDown, touchMove and touchUp paint or erase round brush stamps into
 * the mask, with one undo step per stroke. Every mask change re-renders the dim bitmap and
 * invalidates the view. The mask-changing methods synchronize on the engine, so touch calls and
 * combineBitmap can come from different threads.
 */
package com.miritix.camera.android.cutout.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.miritix.camera.cutoutseg.SubjectSegmentation;

import java.util.LinkedList;

/**
 * The cut-out mask over one picture. init() starts from the automatic segmentation; strokes of
 * the brush then add to the subject (TYPE_PAINT) or take from it (TYPE_ERASE), in mask cells (one
 * cell a pixel of the picture). Each stroke can be undone and redone. getCutoutBitmap() is the
 * picture with the background dimmed; combineBitmap() cuts the subject out, cropped to it.
 */
public class CutoutEngine {
    public static final int TYPE_PAINT = 0;
    public static final int TYPE_ERASE = 1;
    /**
     * Brush radius in mask cells at scale 1.
     */
    private static final int BRUSH_RADIUS = 12;
    /**
     * Semi-transparent black drawn over background cells.
     */
    private static final int DIM_COLOR = Color.argb(0xAA, 0, 0, 0);

    /**
     * One shared engine, whose state lasts until release or the next init.
     */
    private static CutoutEngine instance;

    private Bitmap source;
    /**
     * One byte a pixel, row by row; 0 is background and any other value is subject.
     */
    private byte[] mask;
    private int width, height;
    private Bitmap cutoutBitmap;
    private View view;
    private OnImageChangeListener listener;
    private int cutoutType = TYPE_PAINT;
    private float scale = 1f;
    private boolean touching, drawing;
    /**
     * Last brush point in mask cells, the start of the next interpolated segment and the
     * magnifier's centre.
     */
    private int lastX = -1, lastY = -1;
    /**
     * Copy of the mask at touch down; null outside a stroke. touchUp pushes it to history and
     * cancelPath restores it.
     */
    private byte[] strokeStart;
    /**
     * Masks as they were before each step; undo and redo move whole masks between the two lists.
     */
    private final LinkedList<byte[]> history = new LinkedList<>();
    private final LinkedList<byte[]> redoList = new LinkedList<>();
    private final Paint magnifierPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public static synchronized CutoutEngine getInstance() {
        if (instance == null) {
            instance = new CutoutEngine();
        }
        return instance;
    }

    public synchronized void init(Context context, Bitmap bitmap, RectF imageRect, View view, Matrix matrix,
                                  OnImageChangeListener listener) {
        this.source = bitmap;
        this.view = view;
        this.listener = listener;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.mask = SubjectSegmentation.segment(bitmap);
        // History is cleared so masks of an earlier picture cannot be restored.
        history.clear();
        redoList.clear();
        cutoutBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        renderMask();
    }

    private void renderMask() {
        // Allocates and writes width*height pixels on every call; e.g. 2000x1500 is 3,000,000
        // ints.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = mask[i] == 0 ? DIM_COLOR : Color.TRANSPARENT;
        }
        cutoutBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (view != null) {
            // postInvalidate, since the call can come from a thread other than the UI thread.
            view.postInvalidate();
        }
    }

    public Bitmap getCutoutBitmap() {
        return cutoutBitmap;
    }

    public int getMaskWidth() {
        return width;
    }

    public int getMaskHeight() {
        return height;
    }

    public void setCutoutType(int type) {
        this.cutoutType = type;
    }

    public void updateMatrix(Matrix matrix, float scale) {
        this.scale = scale;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    public synchronized void touchDown(int x, int y) {
        if (mask == null) return;
        // Cloned before painting so the whole stroke can be undone.
        strokeStart = mask.clone();
        lastX = x;
        lastY = y;
        paintAt(x, y);
        renderMask();
    }

    public synchronized void touchMove(int x, int y) {
        if (mask == null || strokeStart == null) return;
        // One stamp about every 2 cells so fast moves leave no gaps; e.g. (0,0) to (10,0) gives 5
        // steps, stamping at x 2, 4, 6, 8 and 10.
        int steps = Math.max(1, (int) (Math.hypot(x - lastX, y - lastY) / 2));
        for (int i = 1; i <= steps; i++) {
            paintAt(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
        }
        lastX = x;
        lastY = y;
        renderMask();
    }

    public synchronized void touchUp() {
        if (strokeStart != null) {
            history.add(strokeStart);
            // A new stroke drops the redo branch.
            redoList.clear();
            strokeStart = null;
        }
    }

    /** Drops the stroke in progress. */
    public synchronized void cancelPath() {
        if (strokeStart != null) {
            mask = strokeStart;
            strokeStart = null;
            renderMask();
        }
    }

    private void paintAt(int cx, int cy) {
        // The brush keeps its size on screen, so it covers fewer cells when zoomed in.
        int r = Math.max(1, (int) (BRUSH_RADIUS / scale));
        // Erase writes 0 and paint writes 255, stored as the byte -1; any nonzero byte counts as
        // subject.
        byte value = cutoutType == TYPE_ERASE ? 0 : (byte) 255;
        // The box is clamped to the mask, and only cells inside the circle are set; e.g. scale 2
        // gives r 6, and scale 30 gives 0, clamped to 1.
        for (int y = Math.max(0, cy - r); y <= Math.min(height - 1, cy + r); y++) {
            for (int x = Math.max(0, cx - r); x <= Math.min(width - 1, cx + r); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                    mask[y * width + x] = value;
                }
            }
        }
    }

    /** While a stroke is drawn, a magnified view of the spot under the finger in the top-left corner. */
    public void draw(Canvas canvas, float cx, float cy, boolean brushReady) {
        if (!brushReady || !touching || !drawing || source == null || source.isRecycled()) return;
        // A 60-cell square around the last brush point is drawn three times larger, at 180x180 in
        // the canvas's top-left corner.
        int size = 60;
        int px = lastX, py = lastY;
        Rect src = new Rect(px - size / 2, py - size / 2, px + size / 2, py + size / 2);
        RectF dst = new RectF(0, 0, size * 3, size * 3);
        canvas.drawBitmap(source, src, dst, magnifierPaint);
        // The dim layer goes over the same square, so the magnifier shows the mask too.
        canvas.drawBitmap(cutoutBitmap, src, dst, magnifierPaint);
    }

    /** Makes the cut-out (subject pixels, transparent elsewhere, cropped to the subject) for the listener. */
    public void combineBitmap() {
        Bitmap result;
        synchronized (this) {
            if (source == null || mask == null) return;
            // The box starts empty, so any subject cell shrinks it; right stays -1 when there is
            // none.
            int left = width, top = height, right = -1, bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (mask[y * width + x] != 0) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            // An empty mask gives the listener null.
            if (right < 0) {
                result = null;
            } else {
                int w = right - left + 1, h = bottom - top + 1;
                int[] pixels = new int[w * h];
                // Copies only the box; e.g. subject cells at x 10..19 and y 5..9 give a 10x5
                // result.
                source.getPixels(pixels, 0, w, left, top, w, h);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (mask[(y + top) * width + x + left] == 0) {
                            pixels[y * w + x] = Color.TRANSPARENT;
                        }
                    }
                }
                result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            }
        }
        // The callback runs after the lock is released.
        if (listener != null) {
            listener.onBitmapCombined(result);
        }
    }

    /** Puts the automatic segmentation back as the mask, as one undoable step. */
    public synchronized void autoCutout() {
        if (source == null || mask == null) return;
        // The current mask becomes the undo step and a fresh segmentation replaces it.
        history.add(mask);
        redoList.clear();
        mask = SubjectSegmentation.segment(source);
        renderMask();
    }

    public int getHistorySize() {
        return history.size();
    }

    public int getRedoSize() {
        return redoList.size();
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public synchronized void undo() {
        if (history.isEmpty()) return;
        // The current mask goes to redo and the last history mask returns.
        redoList.add(mask);
        mask = history.removeLast();
        renderMask();
    }

    public synchronized void redo() {
        if (redoList.isEmpty()) return;
        // The mirror of undo: the current mask goes to history and the last redo mask returns.
        history.add(mask);
        mask = redoList.removeLast();
        renderMask();
    }

    public synchronized void release() {
        mask = null;
        source = null;
        view = null;
        listener = null;
        strokeStart = null;
        history.clear();
        redoList.clear();
        if (cutoutBitmap != null) {
            // The dim bitmap is recycled, so a bitmap taken from getCutoutBitmap earlier must not
            // be drawn after this; init is needed before further use.
            cutoutBitmap.recycle();
            cutoutBitmap = null;
        }
    }
}
