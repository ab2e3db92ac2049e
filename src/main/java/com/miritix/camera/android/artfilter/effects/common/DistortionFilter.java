/*
 * Blurs and shifts the image on the GPU in one pass: each output pixel averages nine input samples
 * on a 3x3 grid, spaced radius texels apart and all moved by the same sine/cosine offset. The
 * constructor fixes strength, amount and radius. onInit looks up the uniform locations once the
 * program exists, and onDrawArraysPre uploads the values before each draw, so onInit must run
 * before the first draw.
 */
package com.miritix.camera.android.artfilter.effects.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Brush-stroke wobble: each pixel samples its neighbourhood (radius in texels) at a place pushed
 * aside by a sine pattern; the push is amount times the picture size, the pattern's frequency
 * grows with strength.
 */
public class DistortionFilter extends GPUImageFilter {
    /**
     * The offset's x follows a sine of the vertical position and its y a cosine of the horizontal
     * one, both at frequency 40*u_Strength. Both terms lie in -1..1, so the move is at most
     * u_Amount*0.25 in texture coordinates; amount 0.04, for example, moves up to 0.01 of the
     * width. Summing nine samples and dividing by 9 gives a plain box average.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float u_Strength;\n"
            + "uniform float u_Amount;\n"
            + "uniform int u_Radius;\n"
            + "uniform vec2 u_TexelSize;\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    vec2 shift = vec2(sin(uv.y * 40.0 * u_Strength + sin(uv.x * 13.0)),\n"
            + "                      cos(uv.x * 40.0 * u_Strength + cos(uv.y * 17.0))) * u_Amount * 0.25;\n"
            + "    vec2 step = u_TexelSize * float(u_Radius);\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int x = -1; x <= 1; x++) {\n"
            + "        for (int y = -1; y <= 1; y++) {\n"
            + "            sum += texture2D(inputImageTexture, uv + shift + vec2(float(x), float(y)) * step);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 9.0;\n"
            + "}";

    private final float strength;
    private final float amount;
    private final int radius;
    private int strengthLocation;
    private int amountLocation;
    private int radiusLocation;
    private int texelSizeLocation;

    public DistortionFilter(Context context, float strength, float amount, int radius) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.strength = strength;
        this.amount = amount;
        this.radius = radius;
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "u_Strength");
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "u_Amount");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "u_Radius");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "u_TexelSize");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(strengthLocation, strength);
        GLES20.glUniform1f(amountLocation, amount);
        GLES20.glUniform1i(radiusLocation, radius);
        // The texel size comes from the current output size. Math.max keeps a zero size from
        // dividing by zero. Example: 1080 wide with radius 2 gives step.x = 2/1080, so the samples
        // sit 2 pixels apart.
        GLES20.glUniform2f(texelSizeLocation, 1.0f / Math.max(1, mOutputWidth), 1.0f / Math.max(1, mOutputHeight));
    }
}
