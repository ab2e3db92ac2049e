/*
 * Rounds each colour channel to a few levels and paints black wherever the luminance changes
 * steeply, all in one ShaderPassFilter pass.
 */
package com.miritix.camera.android.artfilter.effects.cartoon;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Cartoon: flat colours in a few levels with black outlines.
 */
public class CartoonFilter extends ArtFilterGroup {
    /**
     * The gradient is a central difference of luminance one texel each way; a magnitude of 0.2 or
     * more turns the pixel black, and elsewhere each channel is rounded to u_Value levels, e.g.
     * 0.45 gives floor(2.7 + 0.5) / 6 = 0.5.
     */
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    vec2 d = u_TexelSize;\n"
            + "    float gx = lum(texture2D(inputImageTexture, uv + vec2(d.x, 0.0)).rgb) - lum(texture2D(inputImageTexture, uv - vec2(d.x, 0.0)).rgb);\n"
            + "    float gy = lum(texture2D(inputImageTexture, uv + vec2(0.0, d.y)).rgb) - lum(texture2D(inputImageTexture, uv - vec2(0.0, d.y)).rgb);\n"
            + "    vec4 color = texture2D(inputImageTexture, uv);\n"
            + "    vec3 tone = floor(color.rgb * u_Value + 0.5) / u_Value;\n"
            + "    float line = step(0.2, length(vec2(gx, gy)));\n"
            + "    gl_FragColor = vec4(tone * (1.0 - line), color.a);\n"
            + "}";

    public CartoonFilter(Context context) {
        // 6 is the number of colour levels the shader rounds to.
        addFilter(new ShaderPassFilter(SHADER, 6f));
    }
}
