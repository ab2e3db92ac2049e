package com.miritix.camera.android.filter.gpuimage;

/**
 * Constants shared by the GL image views.
 */
public class GPUImageConstants {
    /**
     * How the picture is fitted into the view: whole picture inside it, or the view filled and
     * the overflow cut off.
     */
    public enum ImageScaleType {
        CENTER_INSIDE, CENTER_CROP, FIT_CENTER
    }
}
