/*
 * Sets up an EGL display, context and pbuffer on the calling thread and makes them current, then
 * drives an ImageRenderer by calling its surface callbacks by hand. After that it reads the
 * framebuffer back with glReadPixels, destroys the filter and EGL objects, and copies the RGBA
 * bytes into a new ARGB_8888 bitmap. The order matters: every GL call, including the renderer's
 * and the filter's, needs the context current.
 */
package com.miritix.camera.android.filter.image;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.renderer.ImageRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders a bitmap through a filter off screen (an EGL pbuffer of the bitmap's size, on the
 * calling thread) and reads the result back into a new bitmap.
 */
public class FilterImageProcessor {

    public static Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The version array receives the major version at index 0 and the minor at index 1.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one matching config is asked for, and only configs[0] is used below.
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // From here on, GLES20 calls on this thread draw into the pbuffer, which is exactly the
        // bitmap's size.
        EGL14.eglMakeCurrent(display, surface, surface, context);

        // glReadPixels returns the rows bottom up, so the picture is drawn upside down.
        ImageRenderer renderer = new ImageRenderer(filter);
        renderer.setFlipVertical(true);
        renderer.setImageBitmap(bitmap);
        // setImageBitmap only queued the upload. onSurfaceChanged finds the image size still 0 and
        // skips scaling. onDrawFrame then runs the queued upload, which records the size and
        // scales, before the filter draws.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
        // Four bytes per pixel, so a 100x50 bitmap takes 20000 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // The filter's GL objects belong to this context, so they are freed while it is still
        // current.
        filter.destroy();

        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's position, so it is rewound to start at the
        // first pixel.
        pixels.position(0);
        result.copyPixelsFromBuffer(pixels);
        return result;
    }
}
