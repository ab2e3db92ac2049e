// Stand-in for the generated RenderScript blur script: takes the blur params and passes the
// pixels through unblurred, as no RenderScript engine runs here.
package com.effect.blur.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_blur extends ScriptC {

    public ScriptC_blur(RenderScript rs) {
        super(rs);
    }

    public void setBlurParams(Float4 params) {
    }

    public void blur(Allocation in, Allocation out) {
        run(in, out);
    }
}
