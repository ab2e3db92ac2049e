/*
 * Warps the image in one shader pass by offsetting each texture coordinate by a sine of its y and
 * a cosine of its x, both at frequency 30. u_Value 0.01 limits the move to 1% of the texture on
 * each axis.
 */
package com.miritix.camera.android.artfilter.effects.distort;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Distort: the picture rippled by crossing waves.
 */
public class DistortFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    uv += vec2(sin(uv.y * 30.0), cos(uv.x * 30.0)) * u_Value;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    public DistortFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 0.01f));
    }
}
