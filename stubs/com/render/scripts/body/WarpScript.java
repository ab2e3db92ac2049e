// Stand-in for the generated RenderScript body-warp script: takes the warp parameters and passes
// the pixels through unwarped, as no RenderScript engine runs here.
package com.render.scripts.body;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class WarpScript extends ScriptC {

    public WarpScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
    }

    public void setCenterX(double centerX) {
    }

    public void setCenterY(double centerY) {
    }

    public void setRadius(double radius) {
    }

    public void setStrength(double strength) {
    }

    public void setAlpha(double alpha) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void forEachRoot(Allocation in, Allocation out) {
        run(in, out);
    }
}
