package com.miritix.camera.android.edit.sticker.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import com.miritix.camera.android.util.DensityUtil;

/**
 * The funhouse-mirror warp shared by the stickers of a view: a drag pushes the picture's pixels
 * around its start point along with it, fading out at the brush radius. Keeps, per sticker key,
 * the pictures before each warp for undo and redo.
 */
public class ImageWarpHelper {

    private static final int MESH = 40;

    private final float radius;
    private final SparseArray<BitmapHistory> histories = new SparseArray<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ImageWarpHelper(Context context) {
        radius = DensityUtil.dpToPx(context, 40f);
    }

    private BitmapHistory history(int key) {
        BitmapHistory history = histories.get(key);
        if (history == null) {
            history = new BitmapHistory();
            histories.put(key, history);
        }
        return history;
    }

    /**
     * Warps the picture by a drag from (x0, y0) to (x1, y1) in its pixels; scale is picture pixels
     * per view pixel (for the brush radius). Returns the warped copy; the picture goes to the
     * history.
     */
    public Bitmap warp(int key, Bitmap picture, float x0, float y0, float x1, float y1, float scale) {
        float r = radius * scale;
        float dx = x1 - x0, dy = y1 - y0;
        int w = picture.getWidth(), h = picture.getHeight();
        float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
        int i = 0;
        for (int row = 0; row <= MESH; row++) {
            for (int col = 0; col <= MESH; col++) {
                float x = w * col / (float) MESH, y = h * row / (float) MESH;
                float d = (float) Math.hypot(x - x0, y - y0);
                if (d < r) {
                    float f = (1 - d / r) * (1 - d / r);
                    x += dx * f;
                    y += dy * f;
                }
                verts[i++] = x;
                verts[i++] = y;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmapMesh(picture, MESH, MESH, verts, 0, null, 0, paint);
        history(key).push(picture);
        return result;
    }

    public Bitmap redo(int key, Bitmap current) {
        return history(key).redo(current);
    }

    public boolean isUndoEmpty(int key) {
        return history(key).isUndoEmpty();
    }

    public boolean isRedoEmpty(int key) {
        return history(key).isRedoEmpty();
    }

    /** Whether the sticker's picture is warped since its last save. */
    public boolean isEffected(int key) {
        return !isUndoEmpty(key);
    }

    /** Keeps the sticker's warps: its history is forgotten. */
    public void save(int key) {
        histories.remove(key);
    }

    public void release() {
        histories.clear();
    }
}
