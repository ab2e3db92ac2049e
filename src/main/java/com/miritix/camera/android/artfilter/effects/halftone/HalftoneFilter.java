/*
 * Draws a halftone in one shader pass: u_Value 80 gives 80 square cells across the width, because
 * the cell height is scaled by the aspect. Each cell shows one dot, in its centre colour times
 * 0.8, on white. The dot radius, in cell units, is 0.6 times the square root of the darkness, so
 * black gives 0.6 and white gives no dot. Alpha is set to 1.
 */
package com.miritix.camera.android.artfilter.effects.halftone;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Halftone: printed dots whose size follows the darkness, on white.
 */
public class HalftoneFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 cell = vec2(1.0 / u_Value, u_Aspect / u_Value);\n"
            + "    vec2 center = (floor(textureCoordinate / cell) + 0.5) * cell;\n"
            + "    vec4 color = texture2D(inputImageTexture, center);\n"
            + "    vec2 p = (textureCoordinate - center) / cell;\n"
            + "    float radius = sqrt(1.0 - lum(color.rgb)) * 0.6;\n"
            + "    float ink = step(length(p), radius);\n"
            + "    gl_FragColor = vec4(mix(vec3(1.0), color.rgb * 0.8, ink), 1.0);\n"
            + "}";

    public HalftoneFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 80f));
    }
}
