// Stand-in for the RenderScript support library's Allocation: a buffer of pixels kept in a bitmap
// of the allocation's Type; copies in and out move the pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final Type type;
    private final Bitmap pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = Bitmap.createBitmap(type.x, type.y, type.config);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
        allocation.copyFrom(bitmap);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap bitmap) {
        copy(bitmap, pixels);
    }

    public void copyFrom(Allocation allocation) {
        copy(allocation.pixels, pixels);
    }

    public void copyTo(Bitmap bitmap) {
        copy(pixels, bitmap);
    }

    public void destroy() {
        pixels.recycle();
    }

    /**
     * A larger source gives its top-left corner here without error, unlike RenderScript, which
     * throws when bitmap and allocation sizes differ.
     */
    private static void copy(Bitmap from, Bitmap to) {
        int width = to.getWidth();
        int height = to.getHeight();
        int[] argb = new int[width * height];
        from.getPixels(argb, 0, width, 0, 0, width, height);
        to.setPixels(argb, 0, width, 0, 0, width, height);
    }
}
