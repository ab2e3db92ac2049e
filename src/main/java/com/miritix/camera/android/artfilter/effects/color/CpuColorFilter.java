package com.miritix.camera.android.artfilter.effects.color;

import android.content.Context;

/**
 * One-pass fallback where half-float framebuffers are missing: rounds each channel to a few
 * levels, without the smoothing of the GL variant.
 */
public class CpuColorFilter extends ColorFilterBase {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(floor(color.rgb * 6.0 + 0.5) / 6.0, color.a);\n"
            + "}";

    public CpuColorFilter(Context context) {
        super(FRAGMENT_SHADER);
    }
}
