/*
 * Keeps a circle of the picture sharp and blends in a blurred copy outside it. The blurred copy
 * comes from the parent blur-mix pass as the second texture. The setters only store values in
 * fields, and onDrawArraysPre pushes all four to the shader on every draw, so a change shows up on
 * the next frame. The uniform locations come from onInit, which has to run before any draw.
 * copyFrom builds a fresh, uninitialised filter that has the same blur and circle settings.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Blurs all but a sharp circle (centre and radius in texture units, soft edge excludeBlurSize).
 */
public class GPUImageGaussianSelectiveBlurFilter extends GPUImageBlurMixFilter {
    /**
     * The y coordinate is stretched about 0.5 by aspectRatio, so distances are measured in width
     * units and the circle stays round. For example, with aspectRatio 2, y 0 maps to -0.5 and y 1
     * maps to 1.5, while 0.5 stays put. The smoothstep goes from 0 inside radius minus
     * excludeBlurSize to 1 at the radius. With the defaults (0.25 and 0.1), everything up to 0.15
     * is sharp, a distance of 0.2 gets half the blur, and 0.25 or more is fully blurred.
     */
    private static final String MIX_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float excludeCircleRadius;\n"
            + "uniform lowp vec2 excludeCirclePoint;\n"
            + "uniform lowp float excludeBlurSize;\n"
            + "uniform highp float aspectRatio;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    highp vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "    highp float distanceFromCenter = distance(excludeCirclePoint, textureCoordinateToUse);\n"
            + "    gl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n"
            + "}";

    private PointF mExcludeCirclePoint = new PointF(0.5f, 0.5f);
    private float mExcludeCircleRadius = 0.25f;
    private float mExcludeBlurSize = 0.1f;
    private float mAspectRatio = 1.0f;
    private int mExcludeCirclePointLocation;
    private int mExcludeCircleRadiusLocation;
    private int mExcludeBlurSizeLocation;
    private int mAspectRatioLocation;

    public GPUImageGaussianSelectiveBlurFilter() {
        super(MIX_FRAGMENT_SHADER);
    }

    /**
     * A new filter with the settings of the given one (a rendering of the preview's blur).
     */
    public static GPUImageGaussianSelectiveBlurFilter copyFrom(GPUImageGaussianSelectiveBlurFilter other) {
        GPUImageGaussianSelectiveBlurFilter filter = new GPUImageGaussianSelectiveBlurFilter();
        // mBlurSize is the parent's blur setting, so the copy blurs as strongly as the original.
        filter.setBlurSize(other.mBlurSize);
        filter.setExcludeCirclePoint(other.mExcludeCirclePoint);
        filter.setExcludeCircleRadius(other.mExcludeCircleRadius);
        filter.setExcludeBlurSize(other.mExcludeBlurSize);
        filter.setAspectRatio(other.mAspectRatio);
        return filter;
    }

    @Override
    public void onInit() {
        super.onInit();
        mExcludeCirclePointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        mExcludeCircleRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCircleRadius");
        mExcludeBlurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "excludeBlurSize");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The setters never touch GL, so the current values have to be sent here before each draw.
        GLES20.glUniform2f(mExcludeCirclePointLocation, mExcludeCirclePoint.x, mExcludeCirclePoint.y);
        GLES20.glUniform1f(mExcludeCircleRadiusLocation, mExcludeCircleRadius);
        GLES20.glUniform1f(mExcludeBlurSizeLocation, mExcludeBlurSize);
        GLES20.glUniform1f(mAspectRatioLocation, mAspectRatio);
    }

    public void setExcludeCirclePoint(PointF point) {
        // Stores a copy, so later changes to the caller's PointF do not move the circle.
        mExcludeCirclePoint = new PointF(point.x, point.y);
    }

    public void setExcludeCircleRadius(float radius) {
        mExcludeCircleRadius = radius;
    }

    public void setExcludeBlurSize(float blurSize) {
        mExcludeBlurSize = blurSize;
    }

    /**
     * Height over width of the picture, so the circle stays round.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }
}
