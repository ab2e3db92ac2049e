// Stand-in for the generated RenderScript region-blur script of the body editor (its .rs source is
// missing), computed plainly in Java: each pixel of the square from min to max (which
// WarpFilter.applyRegionBlur centres on the step) becomes the average of the pixels within
// blurFactor of it, blended over the original by blendFactor; pixels outside the square stay. The
// centre is taken as set (the square's bounds already carry it); strength plays no part.
package com.render.scripts.body;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class RegionBlurScript extends ScriptC {

    private Allocation input;
    private double blurFactor, blendFactor;
    private int width, height, minX, maxX, minY, maxY;

    public RegionBlurScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setCenterX(double centerX) {
    }

    public void setCenterY(double centerY) {
    }

    public void setStrength(double strength) {
    }

    public void setBlurFactor(double blurFactor) {
        this.blurFactor = blurFactor;
    }

    public void setBlendFactor(double blendFactor) {
        this.blendFactor = blendFactor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void forEachRoot(Allocation in, Allocation out) {
        int[] src = pixels(input);
        int[] dst = src.clone();
        int r = (int) blurFactor;
        for (int y = Math.max(minY, 0); y <= Math.min(maxY, height - 1); y++) {
            for (int x = Math.max(minX, 0); x <= Math.min(maxX, width - 1); x++) {
                int argb = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    double sum = 0;
                    int count = 0;
                    for (int v = Math.max(y - r, 0); v <= Math.min(y + r, height - 1); v++) {
                        for (int u = Math.max(x - r, 0); u <= Math.min(x + r, width - 1); u++) {
                            sum += src[v * width + u] >>> shift & 0xff;
                            count++;
                        }
                    }
                    int own = src[y * width + x] >>> shift & 0xff;
                    argb |= (int) Math.round(own + (sum / count - own) * blendFactor) << shift;
                }
                dst[y * width + x] = argb;
            }
        }
        setPixels(out, dst);
    }
}
