/*
 * Rotates each pixel's hue and scales its colourfulness in YIQ space, where Y is brightness. The
 * angle is turned to radians once at construction, and both values are sent as uniforms before
 * every draw.
 */
package com.miritix.camera.android.artfilter.effects.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Turns the hue by the given degrees and scales the saturation.
 */
public class ColorTintFilter extends GPUImageFilter {
    /**
     * The hue is the angle of (I, Q) and the chroma its length; only these two change, so Y and
     * the brightness it carries stay put. Saturation 0 leaves grey, and the result is clamped to
     * 0..1 after the conversion back.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float u_Hue;\n"
            + "uniform float u_Saturation;\n"
            + "const mat3 toYiq = mat3(0.299, 0.596, 0.212, 0.587, -0.274, -0.523, 0.114, -0.322, 0.311);\n"
            + "const mat3 toRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 yiq = toYiq * color.rgb;\n"
            + "    float hue = atan(yiq.z, yiq.y) + u_Hue;\n"
            + "    float chroma = length(yiq.yz) * u_Saturation;\n"
            + "    yiq.yz = vec2(cos(hue), sin(hue)) * chroma;\n"
            + "    gl_FragColor = vec4(clamp(toRgb * yiq, 0.0, 1.0), color.a);\n"
            + "}";

    private final float hue;
    private final float saturation;
    private int hueLocation;
    private int saturationLocation;

    public ColorTintFilter(Context context, float hueDegrees, float saturation) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.hue = (float) Math.toRadians(hueDegrees);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        hueLocation = GLES20.glGetUniformLocation(getProgram(), "u_Hue");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Set on every draw, so the program always carries this filter's values even if it was
        // shared.
        GLES20.glUniform1f(hueLocation, hue);
        GLES20.glUniform1f(saturationLocation, saturation);
    }
}
