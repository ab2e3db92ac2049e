package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Multiplies the drawn strokes (input) with the colours of the second texture, so the charcoal
 * lines keep the picture's colour.
 */
public class DualTextureBlendFilter extends GPUImageTwoInputFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 strokes = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 color = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(strokes.rgb * color.rgb, strokes.a);\n"
            + "}";

    public DualTextureBlendFilter(Context context) {
        super(FRAGMENT_SHADER);
    }
}
