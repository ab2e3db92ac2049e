package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;
import com.miritix.camera.android.filter.renderer.ImageRenderer;

/**
 * Shows a picture through a filter in a GLSurfaceView, and renders pictures off screen.
 */
public class GPUImage {
    private final ImageRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    private GPUImageFilter mFilter;

    public GPUImage(final Context context) {
        mRenderer = new ImageRenderer(new GPUImageFilter());
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(filter);
        requestRender();
    }

    public void setImage(final Bitmap bitmap) {
        mRenderer.setImageBitmap(bitmap);
        requestRender();
    }

    /**
     * Takes the picture away, so the view shows only its background.
     */
    public void clearImage() {
        mRenderer.deleteImage();
        requestRender();
    }

    /**
     * Runs on the GL thread before the next frame is drawn.
     */
    public void runOnGLThread(Runnable runnable) {
        mRenderer.runOnDraw(runnable);
        requestRender();
    }

    public void setScaleType(GPUImageConstants.ImageScaleType scaleType) {
        mRenderer.setScaleType(scaleType);
        requestRender();
    }

    /**
     * The bitmap drawn through the filter at its own size, off screen. The filter shown here is
     * set up again for the view afterwards, as the off-screen context took it over.
     */
    public Bitmap applyFilter(final Bitmap bitmap, final GPUImageFilter filter) {
        Bitmap result = FilterImageProcessor.applyFilter(bitmap, filter);
        if (filter == mFilter) {
            mRenderer.setFilter(filter);
        }
        return result;
    }
}
