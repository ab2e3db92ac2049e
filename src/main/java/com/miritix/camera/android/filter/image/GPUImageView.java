/*
 * Creates a GPUImage for the view and hands the view to it from the constructor, so the renderer
 * and render-when-dirty mode are in place before the surface exists. The setters forward to that
 * GPUImage, and each one queues its change and asks for a render.
 */
package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;

/**
 * A view that shows a picture through a GL filter.
 */
public class GPUImageView extends GLSurfaceView {
    private final GPUImage mGPUImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
        // This must follow super(), because it calls setRenderer on this view.
        mGPUImage.setGLSurfaceView(this);
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }

    public void setScaleType(GPUImageConstants.ImageScaleType scaleType) {
        mGPUImage.setScaleType(scaleType);
    }
}
