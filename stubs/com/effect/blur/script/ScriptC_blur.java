// Stand-in for the generated RenderScript blur script (its .rs source is missing), computed plainly
// in Java from the params its one caller sets: BlurCache, the cut-out editor's change-colour helper,
// passes the picked colour as (red, green, blue, alpha) from 0 to 1. Each pixel keeps its alpha and
// brightness, takes on that colour, and is blended over the original by the colour's alpha.
package com.effect.blur.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_blur extends ScriptC {

    private Float4 params = new Float4();

    public ScriptC_blur(RenderScript rs) {
        super(rs);
    }

    public void setBlurParams(Float4 params) {
        this.params = params;
    }

    public void blur(Allocation in, Allocation out) {
        int[] argb = pixels(in);
        float[] colour = {params.z, params.y, params.x};
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            double grey = (0.299 * (p >> 16 & 0xff) + 0.587 * (p >> 8 & 0xff) + 0.114 * (p & 0xff));
            int result = p & 0xff000000;
            for (int c = 0; c < 3; c++) {
                int own = p >> (8 * c) & 0xff;
                result |= (int) Math.round(own + (grey * colour[c] - own) * params.w) << (8 * c);
            }
            argb[i] = result;
        }
        setPixels(out, argb);
    }
}
