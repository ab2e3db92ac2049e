// Stand-in for the generated RenderScript region-blur script of the body editor: takes the region
// and blur parameters and passes the pixels through unblurred, as no RenderScript engine runs here.
package com.render.scripts.body;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class RegionBlurScript extends ScriptC {

    public RegionBlurScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
    }

    public void setCenterX(double centerX) {
    }

    public void setCenterY(double centerY) {
    }

    public void setStrength(double strength) {
    }

    public void setBlurFactor(double blurFactor) {
    }

    public void setBlendFactor(double blendFactor) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setMinX(int minX) {
    }

    public void setMaxX(int maxX) {
    }

    public void setMinY(int minY) {
    }

    public void setMaxY(int maxY) {
    }

    public void forEachRoot(Allocation in, Allocation out) {
        run(in, out);
    }
}
