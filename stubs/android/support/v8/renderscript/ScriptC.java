// Stand-in for the RenderScript support library's ScriptC, the base of the generated script
// classes: there is no compute engine here, so the scripts' kernels run in Java over the pixels
// these helpers read from and write into allocations.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class ScriptC {

    protected ScriptC(RenderScript rs) {
    }

    /** The allocation's pixels, row after row, as a kernel reads them. */
    protected static int[] pixels(Allocation allocation) {
        Bitmap bitmap = Bitmap.createBitmap(allocation.getType().x, allocation.getType().y, Bitmap.Config.ARGB_8888);
        allocation.copyTo(bitmap);
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return argb;
    }

    /** Writes a kernel's result, row after row, into the allocation. */
    protected static void setPixels(Allocation allocation, int[] argb) {
        Bitmap bitmap = Bitmap.createBitmap(allocation.getType().x, allocation.getType().y, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        allocation.copyFrom(bitmap);
    }

    public void destroy() {
    }
}
