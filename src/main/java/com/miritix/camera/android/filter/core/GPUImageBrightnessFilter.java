/*
 * Adds one constant to the red, green and blue channels of the input and leaves alpha as it is.
 * The shader does no clamping of its own. The value goes from the constructor to onInitialized to
 * setBrightness, which queues the uniform upload for the next draw.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Adds brightness (-1..1, 0 unchanged) to every channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    public static final String BRIGHTNESS_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform lowp float brightness;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     \n"
            + "     gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n"
            + " }";

    private int mBrightnessLocation;
    private float mBrightness;

    /**
     * A brightness of 0 leaves the picture unchanged.
     */
    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(final float brightness) {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
        mBrightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        mBrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(mBrightness);
    }

    /**
     * For example, 0.2 turns a channel of 0.5 into 0.7, and -0.5 turns it into 0.
     */
    public void setBrightness(final float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }
}
