/*
 * Produces a Gaussian-blurred copy of the input and passes it, with the input, to a two-input mix
 * shader supplied by the subclass. Each draw runs a horizontal blur from the input into the first
 * own framebuffer, then a vertical blur from that texture into the second. It then restores the
 * caller's framebuffer and draws the mix with the twice-blurred texture as second input. The
 * framebuffers are created in onOutputSizeChanged, so the filter must be sized before it draws.
 * Both blur passes read the outer mBlurSize at each draw.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the partial blurs: blurs the input (Gaussian, horizontal then vertical pass into
 * framebuffers of its own), then mixes input and blurred picture by the mask of the subclass's
 * fragment shader (inputImageTexture sharp, inputImageTexture2 blurred).
 */
abstract class GPUImageBlurMixFilter extends GPUImageTwoInputFilter {
    /**
     * A five-tap symmetric kernel whose weights sum to one: 0.2270270270 + 2 × 0.3162162162 + 2 ×
     * 0.0702702703 = 1. u_Step is the offset along one axis only, so two passes are needed for a
     * 2D blur.
     */
    private static final String BLUR_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 u_Step;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + u_Step * 1.3846153846) * 0.3162162162;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - u_Step * 1.3846153846) * 0.3162162162;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + u_Step * 3.2307692308) * 0.0702702703;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - u_Step * 3.2307692308) * 0.0702702703;\n"
            + "    gl_FragColor = sum;\n"
            + "}";

    /**
     * The passes read this in onDrawArraysPre on every draw, so a new size takes effect on the
     * next frame without queueing.
     */
    protected float mBlurSize = 1.0f;
    /**
     * Unrotated texture coordinates for the vertical pass. Its input is the first pass's
     * framebuffer texture, which the horizontal pass has already drawn with the caller's
     * coordinates.
     */
    private final FloatBuffer mNoRotationBuffer = ByteBuffer
            .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    private final BlurPass mHorizontal = new BlurPass(true);
    private final BlurPass mVertical = new BlurPass(false);
    /**
     * These stay -1 until onOutputSizeChanged fills them. Index 0 holds the horizontal result and
     * index 1 the vertical result.
     */
    private final int[] mFrameBuffers = {-1, -1};
    private final int[] mFrameBufferTextures = {-1, -1};

    GPUImageBlurMixFilter(String mixFragmentShader) {
        super(mixFragmentShader);
        mNoRotationBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    /**
     * Distance between the blur's samples, in texels.
     */
    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        mHorizontal.init();
        mVertical.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Each pass keeps its own output size, which onDrawArraysPre divides by to get the texel
        // step.
        mHorizontal.onOutputSizeChanged(width, height);
        mVertical.onOutputSizeChanged(width, height);
        OpenGlUtils.bindFrameBufferToTexture(width, height, mFrameBuffers, mFrameBufferTextures);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Saves the caller's framebuffer binding so that the final mix goes back into it rather
        // than into framebuffer 0.
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        mHorizontal.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
        // The vertical pass reads the horizontal result, so the sample reaching the mix has been
        // blurred along both axes.
        mVertical.onDraw(mFrameBufferTextures[0], cubeBuffer, mNoRotationBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        // Hands the blurred texture to the mix as its second input with normal rotation and no
        // flips, matching the unrotated coordinates used to draw it.
        setTexture2(mFrameBufferTextures[1], Rotation.NORMAL, false, false);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two passes own their programs, and the framebuffers and textures belong to this
        // filter, so each is deleted here.
        mHorizontal.destroy();
        mVertical.destroy();
        GLES20.glDeleteTextures(2, mFrameBufferTextures, 0);
        GLES20.glDeleteFramebuffers(2, mFrameBuffers, 0);
        mFrameBuffers[0] = -1;
    }

    /**
     * An inner class rather than a static one so that it can read the outer filter's mBlurSize.
     * The two instances share one shader and differ only in which axis gets the step.
     */
    private class BlurPass extends GPUImageFilter {
        private final boolean horizontal;
        private int stepLocation;

        BlurPass(boolean horizontal) {
            super(NO_FILTER_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
            this.horizontal = horizontal;
        }

        @Override
        public void onInit() {
            super.onInit();
            stepLocation = GLES20.glGetUniformLocation(getProgram(), "u_Step");
        }

        @Override
        protected void onDrawArraysPre() {
            // The step is mBlurSize divided by this pass's output size on its axis, with 0 on the
            // other axis; Math.max(1, …) avoids dividing by zero before a size is set. For
            // example, blur size 1 at width 720 gives 1/720 ≈ 0.00139 in texture coordinates,
            // which is one texel.
            GLES20.glUniform2f(stepLocation,
                    horizontal ? mBlurSize / Math.max(1, mOutputWidth) : 0f,
                    horizontal ? 0f : mBlurSize / Math.max(1, mOutputHeight));
        }
    }
}
