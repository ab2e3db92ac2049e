/*
 * Passes its input through unchanged and, while recording, draws each frame a second time into an
 * H.264 encoder whose output is muxed into an MP4 file. The first videoRecord call only sets the
 * flag and the file. The next onDraw on the GL thread creates the encoder and muxer. Each draw
 * then renders into the encoder's EGL window surface, swaps it, restores the previous surfaces and
 * drains the encoder. A second call raises mStopRequested and waits on a latch, which the GL
 * thread counts down after it has finished and released everything. The caller's thread and the GL
 * thread share state through this object's monitor.
 */
package com.miritix.camera.android.filter.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.miritix.camera.android.application.CameraApp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Last pass of a chain that is being filmed: draws its input unchanged and, while recording, also
 * into an H.264 encoder whose clip (MP4 in the app's cache) is written as frames come.
 * videoRecord() starts a recording, and the next call ends it and returns the clip.
 */
public class GPUVideoEncoderFilter extends GPUImageFilter {
    private static final String TAG = "GPUVideoEncoderFilter";
    /**
     * The EGL_RECORDABLE_ANDROID attribute asks for a config that can render into a MediaCodec
     * input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private boolean mRecording;
    /**
     * Volatile because the GL thread reads it outside the lock.
     */
    private volatile boolean mStopRequested;
    /**
     * A new latch for each recording. It is counted down when the file is closed or when starting
     * the encoder fails.
     */
    private CountDownLatch mStopped;
    private File mOutputFile;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    private Surface mInputSurface;
    private EGLSurface mEncoderSurface;
    private long mStartNanos;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Starts recording (returns null) or ends it and returns the clip; waits up to 2 s for the GL
     * thread to close the file.
     */
    public File videoRecord() {
        CountDownLatch stopped;
        synchronized (this) {
            if (!mRecording) {
                mOutputFile = new File(CameraApp.getApplication().getCacheDir(),
                        "wallpaper_" + System.currentTimeMillis() + ".mp4");
                mStopped = new CountDownLatch(1);
                mStopRequested = false;
                mRecording = true;
                return null;
            }
            // Recording was requested but no frame has created the encoder yet, so this only
            // cancels the request and no file is returned.
            if (mEncoder == null && mStopped.getCount() > 0) {
                mRecording = false;
                return null;
            }
            mRecording = false;
            mStopRequested = true;
            stopped = mStopped;
        }
        try {
            // Returns the file path whether the latch was reached or the 2 s ran out.
            stopped.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        }
        return mOutputFile;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Draws to whatever surface is current first, so the chain's normal output is unaffected.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        synchronized (this) {
            // The encoder is created on the GL thread during a draw because it needs the output
            // size and its surface must join this EGL context. The check runs under the lock
            // because videoRecord reads mEncoder.
            if (mRecording && mEncoder == null) {
                startEncoder();
            }
        }
        if (mEncoder == null) {
            return;
        }
        // Saves the current EGL binding so it can be restored at the end of the encoder draw.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (mEncoderSurface == null) {
            // An RGBA 8888, ES 2 config that is also marked recordable. The window surface is
            // created once per recording.
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
            mEncoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], mInputSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        // Keeps the same context, so the input texture is still valid while drawing to the
        // encoder's surface.
        EGL14.eglMakeCurrent(display, mEncoderSurface, mEncoderSurface, context);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // The timestamp is in nanoseconds since startEncoder, so the clip starts at zero.
        EGLExt.eglPresentationTimeANDROID(display, mEncoderSurface, System.nanoTime() - mStartNanos);
        EGL14.eglSwapBuffers(display, mEncoderSurface);
        // Puts back the previous surfaces so later passes and the screen swap are not drawn into
        // the encoder.
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        // Drains without waiting on every frame so the encoder's output buffers don't fill up.
        drainEncoder(false);
        // Stopping happens here, on the GL thread, because the encoder and its EGL surface belong
        // to it. The latch is only released after the muxer is closed.
        if (mStopRequested) {
            mEncoder.signalEndOfInputStream();
            drainEncoder(true);
            releaseEncoder(display);
            mStopped.countDown();
        }
    }

    private void startEncoder() {
        // Clearing the lowest bit makes the size even, which H.264 4:2:0 needs; for example, 1081
        // becomes 1080. The bit rate is width × height × 4, so 1080 × 1920 gives about 8.3 Mbit/s.
        int width = mOutputWidth & ~1;
        int height = mOutputHeight & ~1;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be created after configure and before start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            // The muxer is only started later, once the encoder reports its output format.
            mMuxer = new MediaMuxer(mOutputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mTrackIndex = -1;
            mMuxerStarted = false;
            mStartNanos = System.nanoTime();
        } catch (IOException | RuntimeException e) {
            // On failure, partial objects are released and recording is cleared. The latch is
            // counted down so a waiting videoRecord call returns at once.
            Log.e(TAG, "can't start the encoder", e);
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            if (mEncoder != null) {
                mEncoder.release();
            }
            mEncoder = null;
            mRecording = false;
            mStopped.countDown();
        }
    }

    private void drainEncoder(boolean endOfStream) {
        int waits = 0;
        while (true) {
            // At the end each wait is 10 ms, so 100 waits bound the end wait. During recording the
            // timeout is 0 and the first empty poll returns.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end the encoder gets up to 1 s to hand out its last frames.
                if (!endOfStream || ++waits > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A track can only be added before start. The encoder reports its format once,
                // before the first encoded frame.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is already in the format given to addTrack, so it is not
                    // written as a sample.
                    mBufferInfo.size = 0;
                }
                // Samples that arrive before the muxer has started are dropped.
                if (mBufferInfo.size > 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void releaseEncoder(EGLDisplay display) {
        if (mEncoderSurface != null) {
            EGL14.eglDestroySurface(display, mEncoderSurface);
            mEncoderSurface = null;
        }
        mEncoder.stop();
        mEncoder.release();
        mEncoder = null;
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        // Only a started muxer is stopped, since stopping an unstarted MediaMuxer throws.
        if (mMuxerStarted) {
            mMuxer.stop();
        }
        mMuxer.release();
        mMuxer = null;
    }
}
