package com.miritix.camera.android.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.renderer.ImageRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the wallpaper: the background picture through the live filter, on every frame. The
 * picture is drawn PARALLAX wider than the screen and slides with the home-screen offset.
 */
public class WallpaperRenderer extends ImageRenderer {
    private static final float PARALLAX = 0.2f;

    private GLSurfaceView glView;
    private Bitmap background;
    private int width, height;
    private final OffsetHandler offsetHandler = new OffsetHandler();

    /** Home-screen scroll fractions (0 to 1); set on the GL thread. */
    public static class OffsetHandler {
        private float offsetX, offsetY;

        public void setOffset(float x, float y) {
            offsetX = x;
            offsetY = y;
        }
    }

    public WallpaperRenderer(Context context, boolean flipVertical) {
        super(new GPUImageFilter());
        setFlipVertical(flipVertical);
    }

    public void attachGlView(GLSurfaceView view) {
        glView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public OffsetHandler getOffsetHandler() {
        return offsetHandler;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        setImageBitmap(bitmap);
    }

    /** render: draw a frame at once instead of waiting for the next one. */
    public void setFilter(GPUImageFilter filter, boolean render) {
        setFilter(filter != null ? filter : new GPUImageFilter());
        if (render && glView != null) {
            glView.requestRender();
        }
    }

    /** The GL context may go with the pause; the picture is uploaded again when it comes back. */
    public void pause() {
        deleteImage();
    }

    /** Back to the plain picture: no filter, no picture, no offset. */
    public void reset() {
        setFilter(new GPUImageFilter());
        deleteImage();
        offsetHandler.setOffset(0, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        setImageBitmap(background);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int extra = (int) (width * PARALLAX);
        GLES20.glViewport(-(int) (offsetHandler.offsetX * extra), 0, width + extra, height);
        super.onDrawFrame(gl);
    }
}
