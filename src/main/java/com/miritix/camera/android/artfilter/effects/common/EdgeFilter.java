/*
 * Darkens the image along brightness edges in one GPU pass. A 3x3 Sobel operator on weighted
 * luminance gives a gradient, and its length, scaled by strength and clamped to 0..1, dims the
 * colour while alpha is kept. Values are fixed at construction; onInit finds the uniforms and
 * onDrawArraysPre sends them before each draw.
 */
package com.miritix.camera.android.artfilter.effects.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Inks the outlines: a Sobel edge (sampled lineWidth texels apart) darkens the picture by
 * strength.
 */
public class EdgeFilter extends GPUImageFilter {
    /**
     * Example: in a flat area gx and gy are 0, so edge is 0 and the colour is unchanged. Across a
     * sharp black-to-white vertical step gx reaches 4, so any strength of 0.25 or more makes edge
     * 1 and the pixel black.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float u_Strength;\n"
            + "uniform vec2 u_TexelSize;\n"
            + "float lum(vec2 p) { return dot(texture2D(inputImageTexture, p).rgb, vec3(0.299, 0.587, 0.114)); }\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    vec2 d = u_TexelSize;\n"
            + "    float tl = lum(uv + vec2(-d.x, -d.y)); float t = lum(uv + vec2(0.0, -d.y)); float tr = lum(uv + vec2(d.x, -d.y));\n"
            + "    float l = lum(uv + vec2(-d.x, 0.0)); float r = lum(uv + vec2(d.x, 0.0));\n"
            + "    float bl = lum(uv + vec2(-d.x, d.y)); float b = lum(uv + vec2(0.0, d.y)); float br = lum(uv + vec2(d.x, d.y));\n"
            + "    float gx = -tl - 2.0 * l - bl + tr + 2.0 * r + br;\n"
            + "    float gy = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n"
            + "    float edge = clamp(length(vec2(gx, gy)) * u_Strength, 0.0, 1.0);\n"
            + "    vec4 color = texture2D(inputImageTexture, uv);\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 - edge), color.a);\n"
            + "}";

    private final float strength;
    private final float lineWidth;
    private int strengthLocation;
    private int texelSizeLocation;

    public EdgeFilter(Context context, float strength, float lineWidth) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.strength = strength;
        this.lineWidth = lineWidth;
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "u_Strength");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "u_TexelSize");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(strengthLocation, strength);
        // The neighbour offset is lineWidth pixels expressed in texture units, so a larger
        // lineWidth samples further out and widens the lines. Math.max guards a zero output size.
        // Example: lineWidth 2 at 1080 wide gives 2/1080.
        GLES20.glUniform2f(texelSizeLocation, lineWidth / Math.max(1, mOutputWidth), lineWidth / Math.max(1, mOutputHeight));
    }
}
