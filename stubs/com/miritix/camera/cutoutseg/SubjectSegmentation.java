/*
 * Stand-in for the on-device subject segmentation engine behind the automatic cut-out (a native
 * model that can't be had here). segment() answers a plain mask: an upright ellipse over the
 * middle of the picture (60% of the width, 80% of the height) counts as the subject. Called only
 * by com.miritix.camera.android.cutout.engine.CutoutEngine.
 */
package com.miritix.camera.cutoutseg;

import android.graphics.Bitmap;

public class SubjectSegmentation {

    /** One byte a pixel, row by row: 255 subject, 0 background. */
    public static byte[] segment(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] mask = new byte[w * h];
        float cx = w / 2f, cy = h / 2f, rx = w * 0.3f, ry = h * 0.4f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x - cx) / rx, dy = (y - cy) / ry;
                if (dx * dx + dy * dy <= 1f) {
                    mask[y * w + x] = (byte) 255;
                }
            }
        }
        return mask;
    }
}
