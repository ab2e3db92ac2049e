/*
 * Reshapes a bitmap in place with one of two RenderScript kernels, a warp or a region blur,
 * configured from SlimParams. Both methods follow the same path: create a RenderScript context,
 * wrap the bitmap in an input allocation, create an output allocation of the same Type, set the
 * script's globals, run the root kernel, copy the output back into the same bitmap and return it.
 * Both are static synchronized, so only one of them runs at a time on this class. Any Throwable is
 * caught, and the context is destroyed in finally.
 */
package com.miritix.camera.android.edit.body.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.miritix.camera.android.edit.body.slim.model.SlimParams;
import com.render.scripts.body.RegionBlurScript;
import com.render.scripts.body.WarpScript;

/**
 * Warp filter
 */
public class WarpFilter {

    /**
     * Performs the warp transformation
     *
     * @param context context used to create the RenderScript
     * @param bitmap  the specified warp bitmap, overwritten with the result
     * @param params  the specified warp params
     * @param alpha   extra warp parameter passed to the script
     */
    public synchronized static Bitmap applyWarp(Context context, Bitmap bitmap, SlimParams params, double alpha) {
        // Declared outside the try so that finally can destroy the context even when a later step
        // throws.
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);

            Allocation allocIn = Allocation.createFromBitmap(rs, bitmap);
            Type allocInType = allocIn.getType();
            // A separate output of the same Type lets the kernel write results while allocIn, also
            // bound through setInput, stays unchanged, and lets copyTo write straight back into
            // the bitmap.
            Allocation allocOut = Allocation.createTyped(rs, allocInType);

            WarpScript scriptWarp = new WarpScript(rs);
            scriptWarp.setInput(allocIn);
            scriptWarp.setCenterX(params.centerX);
            scriptWarp.setCenterY(params.centerY);
            scriptWarp.setRadius(params.radius);
            scriptWarp.setStrength(params.strength);
            scriptWarp.setAlpha(alpha);
            scriptWarp.setWidth(bitmap.getWidth());
            scriptWarp.setHeight(bitmap.getHeight());

            // Runs the root kernel once per element of allocIn, and the results land in allocOut.
            scriptWarp.forEachRoot(allocIn, allocOut);
            // Writes the result into the caller's bitmap, so the returned object is the one passed
            // in.
            allocOut.copyTo(bitmap);

            // If an earlier step throws, these destroys are skipped and only rs.destroy in finally
            // runs.
            scriptWarp.destroy();
            allocInType.destroy();
            allocIn.destroy();
            allocOut.destroy();


        } catch (Throwable t) {
            // If the failure comes before copyTo, the bitmap is returned with its pixels
            // unchanged.
            t.getStackTrace();
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
        return bitmap;
    }

    /**
     * Runs the region script on the square around the params' center and writes the result into the bitmap
     */
    public synchronized static Bitmap applyRegionBlur(Context context, Bitmap bitmap, SlimParams params) {

        RenderScript rs = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            rs = RenderScript.create(context);

            Allocation allocIn = Allocation.createFromBitmap(rs, bitmap);
            Type allocInType = allocIn.getType();
            Allocation allocOut = Allocation.createTyped(rs, allocInType);

            RegionBlurScript bScript = new RegionBlurScript(rs);
            bScript.setInput(allocIn);
            bScript.setCenterX(params.centerX);
            bScript.setCenterY(params.centerY);
            bScript.setStrength(params.strength);
            bScript.setBlurFactor(params.blurFactor);
            bScript.setBlendFactor(params.blendFactor);
            bScript.setWidth(width);
            bScript.setHeight(height);
            // The bounds form a square of side 2·radius−2 around the center, truncated by the int
            // cast; for example center 100 and radius 50 give minX 51 and maxX 149. Nothing here
            // clamps them to the bitmap, so they can be negative or past the width.
            bScript.setMinX((int) (params.centerX - params.radius + 1.0));
            bScript.setMaxX((int) (params.centerX + params.radius - 1.0));
            bScript.setMinY((int) (params.centerY - params.radius + 1.0));
            bScript.setMaxY((int) (params.centerY + params.radius - 1.0));

            bScript.forEachRoot(allocIn, allocOut);
            allocOut.copyTo(bitmap);

            bScript.destroy();
            allocInType.destroy();
            allocIn.destroy();
            allocOut.destroy();


        } catch (Throwable t) {
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }

        return bitmap;
    }


}
