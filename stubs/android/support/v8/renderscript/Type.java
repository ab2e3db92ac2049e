// Stand-in for the RenderScript support library's Type: the size and pixel format of an allocation.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Type {

    final int x;
    final int y;
    final Bitmap.Config config;

    Type(int x, int y, Bitmap.Config config) {
        this.x = x;
        this.y = y;
        this.config = config;
    }

    public void destroy() {
    }
}
