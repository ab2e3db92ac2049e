/*
 * Blends a second texture over the input with a soft-light formula on the GPU, then moves from the
 * input toward that result by strength, keeping the input's alpha. strength is fixed at
 * construction, 1 by default, and uploaded before each draw.
 */
package com.miritix.camera.android.artfilter.effects.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Lays the second texture over the input in soft light; strength scales how much of the overlay
 * shows through (1 = plain soft light, more pushes further).
 */
public class HazeFilter extends GPUImageTwoInputFilter {
    /**
     * step(0.5, overlay) picks, per channel, the first formula when the overlay is below 0.5 and
     * the second from 0.5 up. Example with base 0.5 and overlay 0.25: soft is 0.375. Strength 1
     * gives 0.375, strength 2 extrapolates to 0.25, and strength 0 returns 0.5. The clamp keeps
     * extrapolated values within 0..1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float u_Strength;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec3 soft = mix(2.0 * base.rgb * overlay.rgb + base.rgb * base.rgb * (1.0 - 2.0 * overlay.rgb),\n"
            + "                    sqrt(base.rgb) * (2.0 * overlay.rgb - 1.0) + 2.0 * base.rgb * (1.0 - overlay.rgb),\n"
            + "                    step(0.5, overlay.rgb));\n"
            + "    gl_FragColor = vec4(clamp(base.rgb + (soft - base.rgb) * u_Strength, 0.0, 1.0), base.a);\n"
            + "}";

    private final float strength;
    private int strengthLocation;

    public HazeFilter(Context context) {
        this(context, 1.0f);
    }

    public HazeFilter(Context context, float strength) {
        super(FRAGMENT_SHADER);
        this.strength = strength;
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "u_Strength");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(strengthLocation, strength);
    }
}
