/*
 * Fades the picture towards a colour as distance from a centre grows, from vignetteStart to
 * vignetteEnd. The constructor stores centre, colour, start and end, and onInitialized sends them
 * once the program and its uniform locations exist. Only the start has a setter that changes it
 * later.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Darkens towards the given colour from vignetteStart to vignetteEnd (distances from the centre).
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    /**
     * Distance is in plain texture units, with no aspect correction. For example, with centre
     * (0.5, 0.5), start 0.3 and end 0.75, an edge midpoint at 0.5 gets about 0.42 of the colour,
     * and a corner at about 0.707 gets about 0.97.
     */
    public static final String VIGNETTING_FRAGMENT_SHADER = ""
            + "uniform sampler2D inputImageTexture;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform lowp vec2 vignetteCenter;\n"
            + "uniform lowp vec3 vignetteColor;\n"
            + "uniform highp float vignetteStart;\n"
            + "uniform highp float vignetteEnd;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));\n"
            + "    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n"
            + "    gl_FragColor = vec4(mix(sourceImageColor.rgb, vignetteColor, percent), sourceImageColor.a);\n"
            + "}";

    private int mVignetteCenterLocation;
    private PointF mVignetteCenter;
    private int mVignetteColorLocation;
    /**
     * Sent as a vec3, so three floats are read from it.
     */
    private float[] mVignetteColor;
    private int mVignetteStartLocation;
    private float mVignetteStart;
    private int mVignetteEndLocation;
    private float mVignetteEnd;

    public GPUImageVignetteFilter(final PointF vignetteCenter, final float[] vignetteColor,
                                  final float vignetteStart, final float vignetteEnd) {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTING_FRAGMENT_SHADER);
        mVignetteCenter = vignetteCenter;
        // Stores the caller's array itself, not a copy.
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }

    @Override
    public void onInit() {
        super.onInit();
        mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        mVignetteColorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setPoint(mVignetteCenterLocation, mVignetteCenter);
        setFloatVec3(mVignetteColorLocation, mVignetteColor);
        setVignetteStart(mVignetteStart);
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }

    public void setVignetteStart(final float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }
}
