/*
 * Adjusts brightness, contrast and saturation of the input in one fragment pass. Brightness is
 * added to each channel, the result is stretched about mid-grey by contrast, mixed toward its
 * luminance by saturation, and clamped to 0..1 with alpha kept. The constructor only stores the
 * three values, because no GL program exists yet. onInit looks up the uniform locations, and
 * onInitialized replays the stored values through the setters. Each setter queues its upload,
 * which runs at the start of the next draw on the GL thread.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Contrast (1 unchanged), brightness (0 unchanged) and saturation (1 unchanged) in one pass.
 */
public class GPUImageBaseAdjustFilter extends GPUImageFilter {
    /**
     * Steps run in a fixed order: brightness, then contrast, then saturation. For example, a
     * channel of 0.6 with brightness 0.1 and contrast 2 becomes (0.7 - 0.5) * 2 + 0.5 = 0.9.
     * Saturation 0 then gives pure grey luminance, 1 keeps the colour, and values above 1 push the
     * colour away from grey.
     */
    public static final String ADJUST_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float contrast;\n"
            + "uniform lowp float brightness;\n"
            + "uniform lowp float saturation;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 color = textureColor.rgb + vec3(brightness);\n"
            + "    color = (color - vec3(0.5)) * contrast + vec3(0.5);\n"
            + "    lowp float luminance = dot(color, luminanceWeighting);\n"
            + "    color = mix(vec3(luminance), color, saturation);\n"
            + "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), textureColor.w);\n"
            + "}";

    /**
     * These hold the latest value so that onInitialized can push the constructor's values once the
     * uniform locations exist.
     */
    private float mContrast;
    private float mBrightness;
    private float mSaturation;
    private int mContrastLocation;
    private int mBrightnessLocation;
    private int mSaturationLocation;

    public GPUImageBaseAdjustFilter(float contrast, float brightness, float saturation) {
        super(NO_FILTER_VERTEX_SHADER, ADJUST_FRAGMENT_SHADER);
        mContrast = contrast;
        mBrightness = brightness;
        mSaturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        mBrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        mSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // At this point onInit has set the locations, so each queued upload carries a valid
        // location.
        setContrast(mContrast);
        setBrightness(mBrightness);
        setSaturation(mSaturation);
    }

    public void setContrast(final float contrast) {
        mContrast = contrast;
        setFloat(mContrastLocation, mContrast);
    }

    public void setBrightness(final float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }

    public void setSaturation(final float saturation) {
        mSaturation = saturation;
        setFloat(mSaturationLocation, mSaturation);
    }
}
