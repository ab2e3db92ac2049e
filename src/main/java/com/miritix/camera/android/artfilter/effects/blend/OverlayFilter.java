/*
 * Blends the second texture onto the input with the overlay formula per colour channel, keeping
 * the input's alpha.
 */
package com.miritix.camera.android.artfilter.effects.blend;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Overlay blend of the second texture onto the input.
 */
public class OverlayFilter extends GPUImageTwoInputFilter {
    /**
     * Where the base channel is below 0.5 the result is the doubled product, otherwise the doubled
     * screen; e.g. base 0.25 with overlay 0.5 gives 0.25, and base 0.75 with overlay 0.5 gives 1 -
     * 2*0.25*0.5 = 0.75.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec3 low = 2.0 * base.rgb * overlay.rgb;\n"
            + "    vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n"
            + "    gl_FragColor = vec4(mix(low, high, step(0.5, base.rgb)), base.a);\n"
            + "}";

    public OverlayFilter(Context context) {
        super(FRAGMENT_SHADER);
    }
}
