/*
 * Builds a glitch look in one shader pass with 12 as u_Value. The image is cut into 24 horizontal
 * bands and some are shifted sideways. Red and blue are read 12 pixels right and left of green. In
 * every group of four pixel rows, half the rows are dimmed to 0.9.
 */
package com.miritix.camera.android.artfilter.effects.glitch;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Glitch: red and blue channels pushed apart, shifted bands and scan lines.
 */
public class GlitchFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    float band = floor(uv.y * 24.0);\n"
            + "    float jump = step(0.8, fract(sin(band * 91.7) * 437.5)) * 0.03;\n"
            + "    uv.x += jump;\n"
            + "    float shift = u_TexelSize.x * u_Value;\n"
            + "    float r = texture2D(inputImageTexture, uv + vec2(shift, 0.0)).r;\n"
            + "    vec4 g = texture2D(inputImageTexture, uv);\n"
            + "    float b = texture2D(inputImageTexture, uv - vec2(shift, 0.0)).b;\n"
            + "    float scan = 0.9 + 0.1 * step(0.5, fract(textureCoordinate.y / u_TexelSize.y / 4.0));\n"
            + "    gl_FragColor = vec4(vec3(r, g.g, b) * scan, g.a);\n"
            + "}";

    public GlitchFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 12f));
    }
}
