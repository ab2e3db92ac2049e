/*
 * Averages each pixel with eight neighbours spaced by a distance taken from the art-filter id,
 * giving a soft box blur in one ShaderPassFilter pass.
 */
package com.miritix.camera.android.artfilter.effects.blur;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Soft blur; the art-filter id (7, 8 or 11) sets how far apart the nine samples lie: id - 6 texels.
 */
public class BlurFilter extends ArtFilterGroup {
    /**
     * The shader declares none of the names it reads; ShaderPassFilter provides them, with u_Value
     * as the spacing in texels.
     */
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int x = -1; x <= 1; x++) {\n"
            + "        for (int y = -1; y <= 1; y++) {\n"
            + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * u_TexelSize * u_Value);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 9.0;\n"
            + "}";

    public BlurFilter(Context context, int id) {
        // e.g. id 11 places samples at -5, 0 and +5 texels on each axis; id 7 uses the direct
        // neighbours.
        addFilter(new ShaderPassFilter(SHADER, id - 6f));
    }
}
