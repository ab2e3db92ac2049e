// Stand-in for the generated RenderScript body-warp script (its .rs source is missing), computed
// plainly in Java: each pixel within the radius around the centre takes the colour from strength
// pixels back along the angle alpha, the shift fading from full at the centre to none at the
// radius ((1 - d²/r²)²), read between pixels bilinearly; pixels outside the radius stay.
package com.render.scripts.body;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class WarpScript extends ScriptC {

    private Allocation input;
    private double centerX, centerY, radius, strength, alpha;
    private int width, height;

    public WarpScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void forEachRoot(Allocation in, Allocation out) {
        int[] src = pixels(input);
        int[] dst = src.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double d2 = (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
                if (d2 < radius * radius) {
                    double shift = strength * Math.pow(1 - d2 / (radius * radius), 2);
                    dst[y * width + x] = sample(src, x - shift * Math.cos(alpha), y - shift * Math.sin(alpha));
                }
            }
        }
        setPixels(out, dst);
    }

    /** The colour at (x, y) between the four nearest pixels, each channel weighted by nearness. */
    private int sample(int[] src, double x, double y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        double fx = x - x0, fy = y - y0;
        int argb = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            double top = (src[y0 * width + x0] >>> shift & 0xff) * (1 - fx) + (src[y0 * width + x1] >>> shift & 0xff) * fx;
            double bottom = (src[y1 * width + x0] >>> shift & 0xff) * (1 - fx) + (src[y1 * width + x1] >>> shift & 0xff) * fx;
            argb |= (int) Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return argb;
    }
}
