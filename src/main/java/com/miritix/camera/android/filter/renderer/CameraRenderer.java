/*
 * Callers on any thread queue GL work through runOnDraw, and onDrawFrame drains that queue before
 * drawing, so the OES texture, the SurfaceTexture and filter swaps are all touched only on the GL
 * thread. setGLSurfaceView must come first, because until then requestRender does nothing and
 * queued work waits. The camera's frame callback sets mCameraSwitching back to false and asks for
 * a render. The preview byte callback recycles one buffer. A picture request is stored until a
 * draw finds its listener ready.
 */
package com.miritix.camera.android.filter.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera preview: the camera writes into a SurfaceTexture on an external texture,
 * each new frame is drawn through the filter (which starts with the OES pass), turned and
 * mirrored to the display orientation and scaled to fill the surface. Preview bytes and frame
 * times go to the PreviewFrameListener; takePicture reads the next drawn frame back as a bitmap.
 */
public class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener,
        Camera.PreviewCallback {
    private static final String TAG = "CameraRenderer";

    private GPUImageFilter mFilter;
    private GLSurfaceView mGlSurfaceView;
    private SurfaceTexture mSurfaceTexture;
    /**
     * -1 means no OES texture exists yet. onSurfaceCreated resets it because a new GL context does
     * not carry over the old texture names.
     */
    private int mOesTextureId = -1;
    private Camera mCamera;
    private PreviewFrameListener mPreviewFrameListener;
    private FilterFrameListener mPictureListener;
    /**
     * This is volatile because it is written from caller and camera callback threads and read on
     * the GL thread.
     */
    private volatile boolean mCameraSwitching;
    /**
     * mOutputWidth and mOutputHeight give the surface size. mImageWidth and mImageHeight give the
     * camera picture size after turning. adjustImageScaling compares the two.
     */
    private int mOutputWidth;
    private int mOutputHeight;
    private int mImageWidth;
    private int mImageHeight;
    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    private final FloatBuffer mGLCubeBuffer;
    /**
     * Unlike the fixed cube positions, these texture coordinates are rewritten by
     * adjustImageScaling.
     */
    private final FloatBuffer mGLTextureBuffer;
    /**
     * Each queue is guarded by synchronizing on the list itself.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final LinkedList<Runnable> mRunOnDrawEnd = new LinkedList<Runnable>();

    public CameraRenderer(Context context) {
        mFilter = new GPUImageFilter();
        mGLCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(TextureRotationUtil.CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(this);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setPreviewFrameListener(PreviewFrameListener listener) {
        mPreviewFrameListener = listener;
    }

    /**
     * Replaces the filter on the GL thread. The old one is destroyed only when asked: the camera
     * view builds each new group from the same passes, which must stay alive.
     */
    public void setFilter(final GPUImageFilter filter, final boolean destroyOldFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The new filter has no GL state, so it is initialised and given the current
                // rotation and output size before its first draw.
                GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                if (destroyOldFilter && oldFilter != null) {
                    oldFilter.destroy();
                }
                mFilter.init();
                mFilter.setRotation(mRotation, mFlipHorizontal, mFlipVertical);
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
        requestRender();
    }

    /**
     * Points the camera's preview at this renderer and starts it. rotation is the display
     * orientation; width and height are the picture's size once turned.
     */
    public void setUpCamera(final Camera camera, final int rotation, final boolean flipHorizontal,
                            final boolean flipVertical, final int width, final int height) {
        // These fields are set right away on the caller's thread, and the queued work below reads
        // them on the GL thread.
        mCamera = camera;
        mImageWidth = width;
        mImageHeight = height;
        mRotation = Rotation.fromInt(rotation);
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The texture must be made on the GL thread with the context current, which is why
                // this code sits inside the queued runnable.
                if (mOesTextureId == -1) {
                    mOesTextureId = createOesTexture();
                }
                // On a repeated setup, such as a camera switch, the previous SurfaceTexture is
                // released before a new one is bound to the same texture.
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                }
                mSurfaceTexture = new SurfaceTexture(mOesTextureId);
                mSurfaceTexture.setOnFrameAvailableListener(CameraRenderer.this);
                try {
                    camera.setPreviewTexture(mSurfaceTexture);
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // The buffer is sized at 12 bits per pixel, as NV21 (the default preview
                    // format) needs, so 640x480 gives 460800 bytes.
                    camera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
                    // With a callback buffer, frames arrive only while a buffer is queued.
                    // onPreviewFrame hands the buffer back each time.
                    camera.setPreviewCallbackWithBuffer(CameraRenderer.this);
                    camera.startPreview();
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "can't start the preview", e);
                    // On failure, rotation, scaling and the listener notice are skipped for this
                    // setup.
                    return;
                }
                mFilter.setRotation(mRotation, mFlipHorizontal, mFlipVertical);
                // This recomputes the texture coordinates for the new rotation and picture size,
                // if the surface size is already known.
                adjustImageScaling();
                if (mPreviewFrameListener != null) {
                    mPreviewFrameListener.onSurfaceTextureCreated(mSurfaceTexture);
                }
            }
        });
        requestRender();
    }

    private static int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // SurfaceTexture fills an external OES texture, which is why this target is used and not
        // GL_TEXTURE_2D. External textures allow only clamp-to-edge wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * While the camera switches, frames are not drawn until the new camera sends one.
     */
    public void setCameraSwitching(boolean switching) {
        mCameraSwitching = switching;
    }

    /**
     * The first frame drawn once the listener is taking the picture is read back and handed to it.
     */
    public void takePicture(FilterFrameListener listener) {
        // The request stays pending until a draw finds isTakingPicture true, which may take
        // several frames.
        mPictureListener = listener;
        requestRender();
    }

    public void onCameraReleased() {
        mCamera = null;
    }

    /**
     * The surface goes away: the SurfaceTexture and the filter's GL objects are given up and
     * made again when the surface comes back.
     */
    public void pause() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Texture names from a lost context are invalid, so the next setUpCamera run creates a
        // fresh one.
        mOesTextureId = -1;
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        mFilter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued changes run first so they take effect in this very frame.
        runAll(mRunOnDraw);
        // While switching, or with no SurfaceTexture, only the clear runs, so the surface shows
        // black.
        if (mSurfaceTexture != null && !mCameraSwitching) {
            // This latches the newest camera frame into the OES texture. It must run on the thread
            // whose context owns that texture.
            mSurfaceTexture.updateTexImage();
            mFilter.onDraw(mOesTextureId, mGLCubeBuffer, mGLTextureBuffer);
            // The field is read once into a local and cleared before the callback, so each request
            // gets at most one picture even if takePicture runs meanwhile.
            FilterFrameListener listener = mPictureListener;
            if (listener != null && listener.isTakingPicture()) {
                mPictureListener = null;
                // The frame is read before the end queue runs and before GLSurfaceView swaps
                // buffers, so the framebuffer still holds what was just drawn.
                listener.onPictureTaken(readFrame());
            }
        }
        runAll(mRunOnDrawEnd);
    }

    private Bitmap readFrame() {
        ByteBuffer pixels = ByteBuffer.allocateDirect(mOutputWidth * mOutputHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap upsideDown = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
        upsideDown.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // glReadPixels returns rows from the bottom up, so the bitmap is mirrored about the
        // horizontal axis.
        flip.preScale(1, -1);
        Bitmap bitmap = Bitmap.createBitmap(upsideDown, 0, 0, mOutputWidth, mOutputHeight, flip, false);
        // createBitmap may hand back its source, so the source is recycled only when it is a
        // different object.
        if (bitmap != upsideDown) {
            upsideDown.recycle();
        }
        return bitmap;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A frame from the camera ends the switching pause set by setCameraSwitching.
        mCameraSwitching = false;
        requestRender();
        if (mPreviewFrameListener != null) {
            mPreviewFrameListener.onFrameAvaliable(surfaceTexture.getTimestamp());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewFrameListener != null) {
            mPreviewFrameListener.cameraData(data);
        }
        // Handing the buffer back lets the camera fill it again. While it is out, new preview
        // bytes are dropped.
        camera.addCallbackBuffer(data);
    }

    /**
     * Turns the texture coordinates to the display orientation and crops the picture to fill
     * the surface.
     */
    private void adjustImageScaling() {
        // Each coordinate here is 0 or 1. When any size is still 0, the coordinates are only
        // rotated and not cropped.
        float[] textureCords = TextureRotationUtil.getRotation(mRotation, mFlipHorizontal, mFlipVertical);
        if (mOutputWidth > 0 && mOutputHeight > 0 && mImageWidth > 0 && mImageHeight > 0) {
            float ratioMax = Math.max((float) mOutputWidth / mImageWidth, (float) mOutputHeight / mImageHeight);
            // Example: a 1080x1080 surface and a 720x1280 picture give ratioMax 1.5. Width
            // 1080/1080 gives distHorizontal 0. Height 1920/1080 gives 1/1.778 = 0.5625, so
            // distVertical is 0.21875 and the middle 56.25% is shown.
            float distHorizontal = (1 - 1 / (Math.round(mImageWidth * ratioMax) / (float) mOutputWidth)) / 2;
            float distVertical = (1 - 1 / (Math.round(mImageHeight * ratioMax) / (float) mOutputHeight)) / 2;
            // The distances come from the turned picture size, but the texture coordinates are in
            // the camera's unturned frame, so at 90 and 270 degrees the two axes trade places.
            if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
                float swap = distHorizontal;
                distHorizontal = distVertical;
                distVertical = swap;
            }
            for (int i = 0; i < textureCords.length; i += 2) {
                textureCords[i] = textureCords[i] == 0f ? distHorizontal : 1 - distHorizontal;
                textureCords[i + 1] = textureCords[i + 1] == 0f ? distVertical : 1 - distVertical;
            }
        }
        // clear resets position and limit before the buffer is refilled, and position(0) readies
        // it for the draw.
        mGLTextureBuffer.clear();
        mGLTextureBuffer.put(textureCords).position(0);
    }

    private void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    private static void runAll(LinkedList<Runnable> queue) {
        // The lock is held while the runnables run, so a runOnDraw from another thread waits until
        // the drain ends. Because the lock is reentrant, a runnable that queues onto the same list
        // runs in the same pass.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.removeFirst().run();
            }
        }
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    /**
     * Runs after the next frame is drawn.
     */
    public void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.addLast(runnable);
        }
    }
}
