/*
 * Flattens colours in two passes of one edge-aware smoothing shader. The outer filter smooths
 * horizontally into an intermediate texture it owns, sized on each output change. The inner Pass
 * then smooths that texture vertically and rounds the colours into the framebuffer set through
 * setFramebuffer. setFramebuffer must therefore hold the caller's target before onDraw.
 */
package com.miritix.camera.android.artfilter.effects.color;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * Paint-like colour flattening in two passes: a horizontal smoothing (radius = progress texels)
 * into a half-float framebuffer of its own, then a vertical smoothing with colour rounding into
 * the caller's framebuffer.
 */
public class GpuColorFilter extends ColorFilterBase {
    /**
     * Each of four taps per side is weighted by colour closeness to the centre: weight 1 at
     * distance 0, falling to 0 at 0.3 and beyond, so edges between unlike colours stay sharp.
     */
    private static final String SMOOTH = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 u_Step;\n"
            + "uniform float u_Levels;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 sum = center;\n"
            + "    float weight = 1.0;\n"
            + "    for (int i = 1; i <= 4; i++) {\n"
            + "        vec4 a = texture2D(inputImageTexture, textureCoordinate + u_Step * float(i));\n"
            + "        vec4 b = texture2D(inputImageTexture, textureCoordinate - u_Step * float(i));\n"
            + "        float wa = 1.0 - smoothstep(0.0, 0.3, distance(a.rgb, center.rgb));\n"
            + "        float wb = 1.0 - smoothstep(0.0, 0.3, distance(b.rgb, center.rgb));\n"
            + "        sum += a * wa + b * wb;\n"
            + "        weight += wa + wb;\n"
            + "    }\n"
            + "    vec4 color = sum / weight;\n"
            + "    if (u_Levels > 0.0) {\n"
            + "        color.rgb = floor(color.rgb * u_Levels + 0.5) / u_Levels;\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}";

    /**
     * Tap spacing in texels; e.g. progress 2 on a 1000-pixel-wide output gives a step of 0.002,
     * with taps at 2, 4, 6 and 8 texels each side.
     */
    private final float progress;
    private final Pass verticalPass;
    /**
     * -1 until onOutputSizeChanged creates the intermediate target; held in arrays because the GL
     * helpers fill them in place.
     */
    private int[] passFramebuffer = {-1};
    private int[] passTexture = {-1};
    private int stepLocation;
    private int levelsLocation;

    public GpuColorFilter(Context context, float progress) {
        super(SMOOTH);
        this.progress = progress;
        verticalPass = new Pass();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Both passes use the same shader, but each program has its own uniform locations, so Pass
        // looks up its own.
        stepLocation = GLES20.glGetUniformLocation(getProgram(), "u_Step");
        levelsLocation = GLES20.glGetUniformLocation(getProgram(), "u_Levels");
        verticalPass.onInit();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        verticalPass.onOutputSizeChanged(width, height);
        // The intermediate texture matches the output size, so both passes sample texel for texel.
        OpenGlUtils.bindFrameBufferToTexture(width, height, passFramebuffer, passTexture, isSupportGLExtensions);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Math.max keeps the divisor at least 1 before an output size is known.
        GLES20.glUniform2f(stepLocation, progress / Math.max(1, mOutputWidth), 0f);
        // No rounding in the first pass, so colours are rounded only once, after both smoothings.
        GLES20.glUniform1f(levelsLocation, 0f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The first pass draws into the filter's own framebuffer, cleared to transparent first so
        // no earlier frame shows through.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, passFramebuffer[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Without this rebind the second pass would draw into the intermediate texture it is
        // reading.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // The second pass reads the horizontally smoothed texture with the same geometry buffers.
        verticalPass.onDraw(passTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        verticalPass.onDestroy();
        GLES20.glDeleteTextures(1, passTexture, 0);
        GLES20.glDeleteFramebuffers(1, passFramebuffer, 0);
        // Reset so the destroyed names are not taken as live.
        passTexture[0] = -1;
        passFramebuffer[0] = -1;
    }

    /**
     * The second (vertical) pass, which also rounds the colours.
     */
    private class Pass extends GPUImageFilter {
        private int passStepLocation;
        private int passLevelsLocation;

        Pass() {
            super(NO_FILTER_VERTEX_SHADER, SMOOTH);
        }

        @Override
        public void onInit() {
            super.onInit();
            passStepLocation = GLES20.glGetUniformLocation(getProgram(), "u_Step");
            passLevelsLocation = GLES20.glGetUniformLocation(getProgram(), "u_Levels");
        }

        @Override
        protected void onDrawArraysPre() {
            // Vertical step only; e.g. progress 2 on an 800-pixel-high output gives 0.0025.
            GLES20.glUniform2f(passStepLocation, 0f, progress / Math.max(1, mOutputHeight));
            // 8 levels, e.g. 0.3 gives floor(2.4 + 0.5) / 8 = 0.25.
            GLES20.glUniform1f(passLevelsLocation, 8f);
        }
    }
}
