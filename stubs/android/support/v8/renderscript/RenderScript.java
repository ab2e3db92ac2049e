// Stand-in for the RenderScript support library (android.support.v8.renderscript, ships with the
// build tools, not on Maven): a context object with nothing behind it; allocations hold plain bitmaps.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
