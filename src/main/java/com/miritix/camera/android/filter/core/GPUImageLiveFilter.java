/*
 * Screen-blends frames from a list of bitmaps over the input, and the frame is chosen by the time
 * elapsed since construction. onInit uploads each bitmap as its own texture. onDraw picks the
 * current frame by speed and elapsed time, sets it as the second texture, and then draws through
 * the parent. onDrawArraysPre sends the inherited intensity on each draw, and onDestroy deletes
 * the frame textures.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Live filter of a live-filter pack: its frames play in a loop over the picture (screen blend),
 * faster with a higher speed (0..100); the intensity is the layer's opacity.
 */
public class GPUImageLiveFilter extends GPUImageTwoInputFilter implements ILiveFilter {
    /**
     * The layer colour is scaled by its alpha before the screen blend, so transparent parts of a
     * frame leave the base unchanged. Intensity then mixes between the base and the blend, and the
     * output keeps the base alpha.
     */
    private static final String LIVE_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 layer = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - layer.rgb * layer.a);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, screen, intensity), base.a);\n"
            + "}";

    private final List<Bitmap> mFrames;
    private int[] mFrameTextures;
    private int mSpeed = 50;
    private int mIntensityLocation;
    /**
     * The animation clock starts when the object is constructed, not when it is initialised on the
     * GL thread.
     */
    private final long mStartTime = SystemClock.uptimeMillis();

    public GPUImageLiveFilter(List<Bitmap> frames) {
        super(LIVE_FRAGMENT_SHADER);
        mFrames = frames;
    }

    @Override
    public void onInit() {
        super.onInit();
        mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        // One texture per bitmap, in list order, so a frame number indexes both the list and this
        // array.
        mFrameTextures = new int[mFrames.size()];
        for (int i = 0; i < mFrames.size(); i++) {
            mFrameTextures[i] = OpenGlUtils.loadTexture(mFrames.get(i), OpenGlUtils.NO_TEXTURE, false);
        }
    }

    @Override
    public boolean isSupportIntensity() {
        return true;
    }

    @Override
    public void setLiveSpeed(int speed) {
        mSpeed = speed;
    }

    @Override
    public int getLiveSpeed() {
        return mSpeed;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // With no frames, or before onInit or after onDestroy, the second texture is left as it
        // was and only the parent draw runs.
        if (mFrameTextures != null && mFrameTextures.length > 0) {
            // Frame rate grows linearly with speed: 0 gives 2 fps, 50 gives 16 fps and 100 gives
            // 30 fps.
            float framesPerSecond = 2 + mSpeed * 0.28f;
            // For example, 1.5 s after construction at 16 fps this gives frame 24, and with 10
            // frames the modulo picks index 4, so the frames loop.
            long frame = (long) ((SystemClock.uptimeMillis() - mStartTime) / 1000f * framesPerSecond);
            setTexture2(mFrameTextures[(int) (frame % mFrameTextures.length)], Rotation.NORMAL, false, false);
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(mIntensityLocation, mIntensity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFrameTextures != null) {
            GLES20.glDeleteTextures(mFrameTextures.length, mFrameTextures, 0);
            // Cleared so a later onDraw skips frame selection instead of using deleted ids.
            mFrameTextures = null;
        }
    }
}
