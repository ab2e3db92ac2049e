/*
 * Caller-side setters queue work that onDrawFrame runs on the GL thread before the filter draws
 * mGLTextureId, using the cube and texture buffers that adjustImageScaling computes. It serves
 * both a GLSurfaceView and a hand-driven pbuffer render, where the callbacks are called directly
 * in order. The scale type and vertical flip are read only inside adjustImageScaling, so they
 * apply at the next surface change or new image.
 */
package com.miritix.camera.android.filter.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one picture through a filter into the surface, fitted by the scale type. Changes are
 * queued and run on the GL thread at the next frame.
 */
public class ImageRenderer implements GLSurfaceView.Renderer {
    private GPUImageFilter mFilter;
    /**
     * This stays NO_TEXTURE until a queued bitmap upload runs on the GL thread.
     */
    private int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mImageWidth;
    private int mImageHeight;
    private boolean mFlipVertical;
    private GPUImageConstants.ImageScaleType mScaleType = GPUImageConstants.ImageScaleType.CENTER_CROP;
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();

    public ImageRenderer(final GPUImageFilter filter) {
        mFilter = filter;
        mGLCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(TextureRotationUtil.CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    @Override
    public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Draining the queue before drawing means a new texture or filter is used in this same
        // frame.
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
        mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                // Passing the same filter again does not destroy it but runs init again.
                // GPUImage.applyFilter relies on this after an off-screen render has destroyed the
                // filter.
                if (oldFilter != null && oldFilter != filter) {
                    oldFilter.destroy();
                }
                mFilter.init();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap) {
        // A null bitmap is ignored and the current picture stays.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The previous texture is deleted first, so repeated setImageBitmap calls leave
                // only one texture alive.
                if (mGLTextureId != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                }
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                mImageWidth = bitmap.getWidth();
                mImageHeight = bitmap.getHeight();
                // A new picture can have a different aspect ratio, so the buffers are recomputed
                // with its size.
                adjustImageScaling();
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    /**
     * The new type has no effect until adjustImageScaling runs again.
     */
    public void setScaleType(GPUImageConstants.ImageScaleType scaleType) {
        mScaleType = scaleType;
    }

    /**
     * Draws upside down, for rendering into a buffer that is read back row by row.
     */
    public void setFlipVertical(boolean flipVertical) {
        mFlipVertical = flipVertical;
    }

    private void adjustImageScaling() {
        // Before both the surface and the image sizes are known, the previous buffers are kept and
        // no division by zero occurs.
        if (mOutputWidth == 0 || mOutputHeight == 0 || mImageWidth == 0 || mImageHeight == 0) {
            return;
        }
        float ratio1 = (float) mOutputWidth / mImageWidth;
        float ratio2 = (float) mOutputHeight / mImageHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        float ratioWidth = Math.round(mImageWidth * ratioMax) / (float) mOutputWidth;
        // Example: a 1000x1000 output and a 2000x1000 image give ratioMax 1, ratioWidth 2 and
        // ratioHeight 1.
        float ratioHeight = Math.round(mImageHeight * ratioMax) / (float) mOutputHeight;

        float[] cube = TextureRotationUtil.CUBE;
        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, mFlipVertical);
        if (mScaleType == GPUImageConstants.ImageScaleType.CENTER_CROP) {
            // With the example sizes, distHorizontal is (1 - 0.5) / 2 = 0.25, so the texture spans
            // x from 0.25 to 0.75, the middle half, and fills the view.
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    addDistance(textureCords[0], distHorizontal), addDistance(textureCords[1], distVertical),
                    addDistance(textureCords[2], distHorizontal), addDistance(textureCords[3], distVertical),
                    addDistance(textureCords[4], distHorizontal), addDistance(textureCords[5], distVertical),
                    addDistance(textureCords[6], distHorizontal), addDistance(textureCords[7], distVertical),
            };
        } else {
            // With the example sizes, x is divided by 1 and y by 2, so the whole picture is drawn
            // at half height with black bands above and below.
            cube = new float[]{
                    cube[0] / ratioHeight, cube[1] / ratioWidth,
                    cube[2] / ratioHeight, cube[3] / ratioWidth,
                    cube[4] / ratioHeight, cube[5] / ratioWidth,
                    cube[6] / ratioHeight, cube[7] / ratioWidth,
            };
        }
        mGLCubeBuffer.clear();
        mGLCubeBuffer.put(cube).position(0);
        mGLTextureBuffer.clear();
        mGLTextureBuffer.put(textureCords).position(0);
    }

    /**
     * Texture coordinates here are 0 or 1, and each edge is moved inward by the distance: 0
     * becomes the distance, and 1 becomes 1 minus it.
     */
    private float addDistance(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    /**
     * Any thread may call this, but on a view in render-when-dirty mode the runnable waits until
     * something requests a render.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
