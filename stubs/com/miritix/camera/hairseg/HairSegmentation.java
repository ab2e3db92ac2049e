// Stand-in for the hair segmentation engine (not served), which runs the model copied to
// HairEditMode.autoHairPath on a photo and returns a hair mask. This stand-in takes the dark
// pixels (luminance under 60) of the upper half of the photo as hair.
package com.miritix.camera.hairseg;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HairSegmentation {

    /** An ALPHA_8 mask of the photo's size: 255 where there is hair, 0 elsewhere. */
    public static Bitmap segment(String modelPath, Bitmap photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        int[] pixels = new int[w * h];
        photo.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] mask = new int[w * h];
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (lum < 60) {
                    mask[y * w + x] = Color.BLACK;
                }
            }
        }
        return Bitmap.createBitmap(mask, w, h, Bitmap.Config.ARGB_8888).extractAlpha();
    }
}
