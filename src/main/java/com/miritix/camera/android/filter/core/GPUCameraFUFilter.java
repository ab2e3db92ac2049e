/*
 * Passes each preview texture, together with the latest camera bytes, through the face-effects
 * renderer and draws the texture it returns. Recording is a flag flipped by videoRecord, and the
 * GL thread acts on it at the next drawn frame. When the flag is set and no encoder exists, a
 * segment encoder is created, because it needs that thread's current EGL context. Each later frame
 * is drawn into it a second time. When the flag is cleared, the segment is finished and the
 * listener gets the file path (null on failure) and the duration. The face-effects renderer is
 * registered under this filter's hash code when the filter is created.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.miritix.camera.android.filter.renderer.VideoRecordListener;
import com.miritix.camera.android.shoot.storage.CameraMode;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.faceunity.FURenderer;
import com.miritix.camera.faceunity.FURendererRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Last pass of the camera preview: hands the filtered frame (with the camera's NV21 bytes) to the
 * face effects and draws their result. While recording, each drawn frame is also encoded, with the
 * microphone's sound, into an mp4 segment in StoragePaths.VIDEO_TEMP_PATH. Its face-effects session is registered under this
 * filter's hash code.
 */
public class GPUCameraFUFilter extends GPUImageFilter {
    private static final String TAG = "GPUCameraFUFilter";
    private static final int SAMPLE_RATE = 44100;

    private final FURenderer fuRenderer;
    /**
     * Volatile fields let values written on other threads be seen by the GL thread that draws.
     */
    private volatile byte[] cameraData;
    private volatile SurfaceTexture surfaceTexture;
    private int previewWidth;
    private int previewHeight;
    private volatile CameraMode cameraMode = CameraMode.PHOTO;
    private volatile boolean recording;
    /**
     * Raised here and cleared by the encoder's next frame, which then restarts its duration count
     * from that frame.
     */
    private volatile boolean resetRecordTime;
    private VideoRecordListener recordListener;
    /**
     * Owned and used only on the drawing thread. Null means no segment is open.
     */
    private SegmentEncoder encoder;

    public GPUCameraFUFilter() {
        fuRenderer = new FURenderer();
        // Registered under the identity of this filter instance, so other code can look up this
        // renderer by the filter's hash code.
        FURendererRegistry.register(hashCode(), fuRenderer);
    }

    public FURenderer getFURenderer() {
        return fuRenderer;
    }

    public void setCameraData(byte[] data) {
        cameraData = data;
    }

    /** The camera's SurfaceTexture; its frame times stamp the recorded frames. */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /** Camera preview size (of the NV21 bytes), view size, camera id and bits per pixel. */
    public void onCameraViewSizeChanged(int previewWidth, int previewHeight, int viewWidth, int viewHeight,
                                        int cameraId, int bitsPerPixel) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void switchCamera(int cameraId, int orientation) {
        fuRenderer.onCameraChange(cameraId, orientation);
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setVideoRecordingListener(VideoRecordListener listener) {
        recordListener = listener;
    }

    /** Starts a segment in the given mode, or ends the running one (at the next frame). */
    public void videoRecord(CameraMode mode) {
        cameraMode = mode;
        // A toggle: the first call starts recording and the next stops it. Nothing is encoded or
        // closed here; onDraw does both at the next frame.
        recording = !recording;
    }

    public boolean recordingStatus() {
        return recording;
    }

    /** The running segment's time counts from its next frame again. */
    public void reSetRecordTime() {
        resetRecordTime = true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The effects output texture, not the camera texture, is what is shown and recorded. The
        // preview size tells the renderer how to read the camera bytes.
        int outTexture = fuRenderer.onDrawFrame(cameraData, textureId, previewWidth, previewHeight);
        super.onDraw(outTexture, cubeBuffer, textureBuffer);
        // Created lazily on the GL thread, because SegmentEncoder takes the current EGL display
        // and context.
        if (recording && encoder == null) {
            startSegment();
        }
        if (encoder != null) {
            if (recording) {
                encoder.drawFrame(outTexture, cubeBuffer, textureBuffer, frameTimeNs());
            } else {
                // The recording flag went false since the last frame, so the open segment is
                // closed on this frame without encoding it.
                finishSegment();
            }
        }
    }

    private long frameTimeNs() {
        SurfaceTexture texture = surfaceTexture;
        long time = texture != null ? texture.getTimestamp() : 0;
        // Uses the camera frame's timestamp when one is set. Without a texture, or with a 0
        // timestamp, it falls back to the monotonic clock, so frames are still stamped.
        return time > 0 ? time : System.nanoTime();
    }

    private void startSegment() {
        new File(StoragePaths.VIDEO_TEMP_PATH).mkdirs();
        // The file name is prefixed by mode and made unique by the current time in milliseconds.
        String path = StoragePaths.VIDEO_TEMP_PATH + (cameraMode == CameraMode.LIVE ? "live_" : "video_")
                + System.currentTimeMillis() + ".mp4";
        try {
            // Rounds each side down to a multiple of 16; for example, an output width of 1080
            // gives 1072.
            encoder = new SegmentEncoder(path, mOutputWidth / 16 * 16, mOutputHeight / 16 * 16);
        } catch (Exception e) {
            Log.e(TAG, "can't start recording", e);
            // Clears the flag so the next frame does not try again, and the listener gets a null
            // path with a zero duration.
            recording = false;
            if (recordListener != null) {
                recordListener.onRecordFinish(null, 0L);
            }
        }
    }

    private void finishSegment() {
        SegmentEncoder finished = encoder;
        // Cleared before finishing, so that even if finish fails, no later frame draws into a
        // released encoder.
        encoder = null;
        String path = finished.finish() ? finished.path : null;
        if (recordListener != null) {
            recordListener.onRecordFinish(path, finished.durationMs());
        }
    }

    @Override
    public void onDestroy() {
        // Closes an open segment on teardown, so its file is finalised and the listener hears the
        // result.
        if (encoder != null) {
            recording = false;
            finishSegment();
        }
        super.onDestroy();
    }

    /**
     * Encodes one segment into an mp4: the frames drawn on the GL thread as H.264 (a window
     * surface of the encoder's input is made in the current GL context and the frame is drawn into
     * it with this filter's program) and the microphone as AAC on a thread of its own. The muxer
     * starts once both tracks are known; a segment without microphone has the video track alone.
     */
    private class SegmentEncoder {
        final String path;
        private final int width;
        private final int height;
        private final MediaCodec videoCodec;
        private final MediaMuxer muxer;
        private final Surface inputSurface;
        private final EGLDisplay display;
        private final EGLContext context;
        private final EGLSurface eglSurface;
        private MediaCodec audioCodec;
        private AudioRecord audioRecord;
        private Thread audioThread;
        private volatile boolean audioRunning;
        private int videoTrack = -1;
        private int audioTrack = -1;
        private boolean muxerStarted;
        private long firstNs = -1;
        private long lastNs;

        SegmentEncoder(String path, int width, int height) throws IOException {
            this.path = path;
            this.width = width;
            this.height = height;
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Bit rate grows with frame area at 4 bits per pixel per second; for example,
            // 1072×1920 gives about 8.2 Mbit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // Asks for a key frame every second at the nominal 30 frames per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType("video/avc");
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be made between configure and start. GL draws into it in
            // place of queued input buffers.
            inputSurface = videoCodec.createInputSurface();
            videoCodec.start();
            try {
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // If the muxer cannot be created, the already running codec and its surface are
                // released before the failure is passed on.
                videoCodec.release();
                inputSurface.release();
                throw e;
            }

            display = EGL14.eglGetCurrentDisplay();
            context = EGL14.eglGetCurrentContext();
            int[] configId = new int[1];
            // Finds the config of the current context by its id, so the window surface is
            // compatible and the same context can be made current on it.
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, count, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
            // Without an EGL surface there is nothing to draw into, so everything made so far is
            // released and the constructor fails, making startSegment report the failure.
            if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
                videoCodec.release();
                muxer.release();
                inputSurface.release();
                throw new IOException("no encoder surface");
            }
            // Started last. A microphone failure only leaves audioCodec null, and the segment is
            // then recorded as video only.
            startAudio();
        }

        private void startAudio() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("microphone not available");
                }
                MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                audioCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
                audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioCodec.start();
            } catch (Exception e) {
                Log.e(TAG, "recording without sound", e);
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                if (audioCodec != null) {
                    audioCodec.release();
                }
                // A null audioCodec is the signal for no audio track: addTrack then starts the
                // muxer with video alone.
                audioCodec = null;
                return;
            }
            audioRunning = true;
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordAudio();
                }
            }, "segment-audio");
            audioThread.start();
        }

        @SuppressWarnings("deprecation")
        private void recordAudio() {
            audioRecord.startRecording();
            boolean end = false;
            while (!end) {
                // Reads the stop flag before filling a buffer. After audioRunning goes false,
                // exactly one more buffer is queued, empty and marked end of stream.
                end = !audioRunning;
                int index = audioCodec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer input = audioCodec.getInputBuffers()[index];
                    input.clear();
                    // A negative read, which signals an error, is queued as 0 bytes, so the codec
                    // never gets a negative size.
                    int read = end ? 0 : Math.max(audioRecord.read(input, input.capacity()), 0);
                    // Audio time is the monotonic clock in microseconds at the moment the buffer
                    // is queued.
                    audioCodec.queueInputBuffer(index, 0, read, System.nanoTime() / 1000,
                            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
                // Drains after every buffer. On the final pass it blocks until the end-of-stream
                // output, so every audio sample reaches the muxer before this thread ends.
                drain(audioCodec, end);
            }
            audioRecord.stop();
            audioRecord.release();
            audioCodec.stop();
            audioCodec.release();
        }

        void drawFrame(int texture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeNs) {
            // The first frame, or the first frame after reSetRecordTime, becomes time zero for
            // durationMs.
            if (resetRecordTime || firstNs < 0) {
                resetRecordTime = false;
                firstNs = timeNs;
            }
            // Frames that are not later than the previous one are skipped, so presentation times
            // stay strictly increasing.
            if (timeNs <= lastNs) {
                return;
            }
            lastNs = timeNs;
            // Saves the surfaces that are current now, so the preview's drawing target can be
            // restored after this extra draw.
            EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
            GLES20.glViewport(0, 0, width, height);
            // Draws the same texture a second time with this filter's program, this time into the
            // encoder surface at the encoder's size.
            GPUCameraFUFilter.super.onDraw(texture, cubeBuffer, textureBuffer);
            EGLExt.eglPresentationTimeANDROID(display, eglSurface, timeNs);
            // Swapping submits the frame to the encoder, stamped with the presentation time set
            // just before.
            EGL14.eglSwapBuffers(display, eglSurface);
            EGL14.eglMakeCurrent(display, draw, read, context);
            // Restores the preview viewport, so later passes on the preview surface use the full
            // output size again.
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            // A non-blocking drain: it takes only output that is ready now, so the GL thread never
            // waits on the encoder here.
            drain(videoCodec, false);
            if (recordListener != null) {
                recordListener.onRecordProgress(durationMs());
            }
        }

        long durationMs() {
            // The span from the first to the last encoded frame. Timestamps of 1.0 s and 3.5 s
            // give 2500 ms; before any frame it is 0.
            return firstNs < 0 ? 0 : (lastNs - firstNs) / 1000000;
        }

        /** Ends both streams and closes the file; false when nothing could be written. */
        boolean finish() {
            boolean written = false;
            try {
                if (audioThread != null) {
                    audioRunning = false;
                    // Waits for the audio thread to finish, so its end of stream and last samples
                    // are written before the muxer stops.
                    audioThread.join();
                }
                videoCodec.signalEndOfInputStream();
                drain(videoCodec, true);
                // A file counts as written only if the muxer started, meaning every needed track
                // produced a format.
                written = muxerStarted;
                if (written) {
                    muxer.stop();
                }
            } catch (RuntimeException | InterruptedException e) {
                Log.e(TAG, "can't finish recording", e);
                written = false;
            } finally {
                videoCodec.release();
                muxer.release();
                EGL14.eglDestroySurface(display, eglSurface);
                inputSurface.release();
            }
            return written;
        }

        @SuppressWarnings("deprecation")
        private void drain(MediaCodec codec, boolean endOfStream) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] outputs = codec.getOutputBuffers();
            int idleTries = 0;
            while (true) {
                // While ending, each wait is 10 ms; otherwise it is 0, so the call returns as soon
                // as no output is ready.
                int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // While ending, up to 100 empty waits are allowed, about one second, before
                    // giving up on the end-of-stream output.
                    if (!endOfStream || ++idleTries > 100) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Each codec reports its output format once, before its first data, and that
                    // format becomes its muxer track.
                    addTrack(codec == videoCodec, codec.getOutputFormat());
                } else if (index >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Codec config data is not written as a sample, because the track format
                        // given to the muxer already carries it.
                        info.size = 0;
                    }
                    if (info.size > 0) {
                        writeSample(codec == videoCodec, outputs[index], info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // Stops at the codec's last buffer, so a final drain ends exactly at end of
                    // stream.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }

        /**
         * Synchronized because video tracks and samples come from the GL thread and audio ones
         * from the audio thread, while both share one muxer.
         */
        private synchronized void addTrack(boolean video, MediaFormat format) {
            if (video) {
                videoTrack = muxer.addTrack(format);
            } else {
                audioTrack = muxer.addTrack(format);
            }
            // Starts the muxer as soon as the video track and, if there is a microphone, the audio
            // track are both added.
            if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0)) {
                muxer.start();
                muxerStarted = true;
                // Frames encoded while waiting for the other track were dropped: start on a key frame.
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                videoCodec.setParameters(params);
            }
        }

        private synchronized void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
            // Samples that arrive before the muxer has started are dropped.
            if (!muxerStarted) {
                return;
            }
            // Limits the buffer to this sample's bytes before writing it to its track.
            data.position(info.offset);
            data.limit(info.offset + info.size);
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
        }
    }
}
