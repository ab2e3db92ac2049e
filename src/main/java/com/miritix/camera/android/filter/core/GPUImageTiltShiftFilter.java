/*
 * Keeps a horizontal band sharp and blends in the blurred copy from the parent blur-mix pass above
 * and below it. The three band settings are stored by the setters and sent to the shader in
 * onDrawArraysPre on every draw, so changes apply from the next frame. copyFrom builds a fresh,
 * uninitialised filter with the same blur and band settings.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Tilt-shift: sharp band between topFocusLevel and bottomFocusLevel (0 top .. 1 bottom), blurred
 * above and below, fading over focusFallOffRate.
 */
public class GPUImageTiltShiftFilter extends GPUImageBlurMixFilter {
    /**
     * Blur is measured along textureCoordinate2.y. Above the band, it runs from 1 at topFocusLevel
     * − focusFallOffRate down to 0 at topFocusLevel. Below, it rises from 0 at bottomFocusLevel to
     * 1 at bottomFocusLevel + focusFallOffRate. With the defaults, y 0.3 gets 0.5 blur, y 0.5 none
     * and y 0.9 full blur.
     */
    private static final String MIX_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform highp float topFocusLevel;\n"
            + "uniform highp float bottomFocusLevel;\n"
            + "uniform highp float focusFallOffRate;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    lowp float blurIntensity = 1.0 - smoothstep(topFocusLevel - focusFallOffRate, topFocusLevel, textureCoordinate2.y);\n"
            + "    blurIntensity += smoothstep(bottomFocusLevel, bottomFocusLevel + focusFallOffRate, textureCoordinate2.y);\n"
            + "    gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);\n"
            + "}";

    private float mTopFocusLevel = 0.4f;
    private float mBottomFocusLevel = 0.6f;
    private float mFocusFallOffRate = 0.2f;
    private int mTopFocusLevelLocation;
    private int mBottomFocusLevelLocation;
    private int mFocusFallOffRateLocation;

    public GPUImageTiltShiftFilter() {
        super(MIX_FRAGMENT_SHADER);
    }

    /**
     * A new filter with the settings of the given one (a rendering of the preview's blur).
     */
    public static GPUImageTiltShiftFilter copyFrom(GPUImageTiltShiftFilter other) {
        GPUImageTiltShiftFilter filter = new GPUImageTiltShiftFilter();
        // Copies the parent's blur strength so the copy blurs as strongly as the original.
        filter.setBlurSize(other.mBlurSize);
        filter.setTopFocusLevel(other.mTopFocusLevel);
        filter.setBottomFocusLevel(other.mBottomFocusLevel);
        filter.setFocusFallOffRate(other.mFocusFallOffRate);
        return filter;
    }

    @Override
    public void onInit() {
        super.onInit();
        mTopFocusLevelLocation = GLES20.glGetUniformLocation(getProgram(), "topFocusLevel");
        mBottomFocusLevelLocation = GLES20.glGetUniformLocation(getProgram(), "bottomFocusLevel");
        mFocusFallOffRateLocation = GLES20.glGetUniformLocation(getProgram(), "focusFallOffRate");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The setters don't touch GL, so the values are sent before each draw.
        GLES20.glUniform1f(mTopFocusLevelLocation, mTopFocusLevel);
        GLES20.glUniform1f(mBottomFocusLevelLocation, mBottomFocusLevel);
        GLES20.glUniform1f(mFocusFallOffRateLocation, mFocusFallOffRate);
    }

    public void setTopFocusLevel(float level) {
        mTopFocusLevel = level;
    }

    public void setBottomFocusLevel(float level) {
        mBottomFocusLevel = level;
    }

    public void setFocusFallOffRate(float rate) {
        mFocusFallOffRate = rate;
    }
}
