/*
 * Stand-in for the face-ageing engine behind the time machine (a model that can't be had here).
 * age() answers a plain copy of the photo, greyed and darkened a little more for each decade
 * (50 to 90), so the page shows one distinct picture per age. Called only by
 * com.miritix.camera.android.TimeMachine.TimeMachineActivity.
 */
package com.miritix.camera.ageing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class FaceAgeing {

    public static Bitmap age(Bitmap photo, int age) {
        float amount = Math.max(0f, Math.min(1f, (age - 40) / 50f));
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f - amount);
        ColorMatrix darken = new ColorMatrix();
        float scale = 1f - amount * 0.3f;
        darken.setScale(scale, scale, scale, 1f);
        matrix.postConcat(darken);
        Bitmap out = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(photo, 0, 0, paint);
        return out;
    }
}
