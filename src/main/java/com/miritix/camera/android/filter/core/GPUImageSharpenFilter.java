/*
 * Sharpens by weighting each pixel against its four direct neighbours. The vertex shader computes
 * the neighbour coordinates and the weights, and the fragment shader combines five samples. The
 * texel step comes from the output size in onOutputSizeChanged. Sharpness is kept in a field and
 * sent through setSharpness, and onInitialized re-sends it once the uniform location exists.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Sharpens by the difference to the four neighbours (sharpness 0 unchanged, up to about 4).
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    /**
     * Neighbours are one texel away (imageWidthFactor and imageHeightFactor). The weights are
     * computed per vertex because they do not vary across the picture. The centre weight 1 + 4s
     * minus four edge weights of s always sums to 1, so flat areas are unchanged.
     */
    public static final String SHARPEN_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform float imageWidthFactor;\n"
            + "uniform float imageHeightFactor;\n"
            + "uniform float sharpness;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying float centerMultiplier;\n"
            + "varying float edgeMultiplier;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);\n"
            + "    mediump vec2 heightStep = vec2(0.0, imageHeightFactor);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n"
            + "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n"
            + "    topTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n"
            + "    bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n"
            + "    centerMultiplier = 1.0 + 4.0 * sharpness;\n"
            + "    edgeMultiplier = sharpness;\n"
            + "}";

    /**
     * For example, at sharpness 1 a pixel of 0.6 whose four neighbours are 0.5 becomes 0.6 × 5 − 4
     * × 0.5 = 1.0. An edge is pushed further from its surroundings.
     */
    public static final String SHARPEN_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 leftTextureCoordinate;\n"
            + "varying highp vec2 rightTextureCoordinate;\n"
            + "varying highp vec2 topTextureCoordinate;\n"
            + "varying highp vec2 bottomTextureCoordinate;\n"
            + "varying highp float centerMultiplier;\n"
            + "varying highp float edgeMultiplier;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;\n"
            + "    mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;\n"
            + "    mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;\n"
            + "    mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4((textureColor * centerMultiplier - (leftTextureColor * edgeMultiplier"
            + " + rightTextureColor * edgeMultiplier + topTextureColor * edgeMultiplier"
            + " + bottomTextureColor * edgeMultiplier)), texture2D(inputImageTexture, bottomTextureCoordinate).w);\n"
            + "}";

    private int mSharpnessLocation;
    /**
     * Holds the value until the program exists, and is also read back in onInitialized.
     */
    private float mSharpness;
    private int mImageWidthFactorLocation;
    private int mImageHeightFactorLocation;

    /**
     * Only stores the value, because GL uniforms can't be set before onInit has found their
     * locations.
     */
    public GPUImageSharpenFilter(final float sharpness) {
        super(SHARPEN_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
        mSharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mImageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        mImageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSharpness(mSharpness);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture units; for example, a width of 1080 gives a step of about 0.000926.
        setFloat(mImageWidthFactorLocation, 1.0f / width);
        setFloat(mImageHeightFactorLocation, 1.0f / height);
    }

    public void setSharpness(final float sharpness) {
        mSharpness = sharpness;
        setFloat(mSharpnessLocation, mSharpness);
    }
}
