/*
 * Shifts white balance by blending an overlay of a fixed warm colour into the picture.
 * setTemperature turns kelvin into a signed mix factor, and onInitialized re-applies it once the
 * uniform location is known.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * White balance: warms (below 5000 K) or cools (above) the picture.
 */
public class GPUImageTemperatureAndToneCurveFilter extends GPUImageFilter {
    /**
     * Each channel is overlaid with warmFilter: below 0.5 it is multiplied by twice the filter
     * value, and above it is screened. A negative temperature factor makes mix extrapolate away
     * from the warm result, which cools the picture.
     */
    public static final String WHITE_BALANCE_FRAGMENT_SHADER = ""
            + "uniform sampler2D inputImageTexture;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform lowp float temperature;\n"
            + "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 rgb = source.rgb;\n"
            + "    lowp vec3 processed = vec3(\n"
            + "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n"
            + "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n"
            + "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n"
            + "    gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);\n"
            + "}";

    private int mTemperatureLocation;
    /**
     * Kept in kelvin. Only the derived factor is sent to the shader.
     */
    private float mTemperature = 5000.0f;

    public GPUImageTemperatureAndToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mTemperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTemperature(mTemperature);
    }

    /**
     * Colour temperature in kelvin; 5000 leaves the picture unchanged.
     */
    public void setTemperature(final float temperature) {
        mTemperature = temperature;
        // The slope is steeper below 5000 K than above. For example, 4000 K gives 0.0004 × −1000 =
        // −0.4, and 7000 K gives 0.00006 × 2000 = 0.12.
        setFloat(mTemperatureLocation, mTemperature < 5000 ? (float) (0.0004 * (mTemperature - 5000.0))
                : (float) (0.00006 * (mTemperature - 5000.0)));
    }
}
