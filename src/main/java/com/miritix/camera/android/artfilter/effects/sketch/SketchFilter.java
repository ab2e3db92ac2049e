/*
 * Turns the image into a grey pencil sketch in one shader pass. Two diagonal luminance
 * differences, sampled 1.5 texels (u_Value) away, give an edge strength three times their length.
 * That strength is subtracted from a paper tone of 0.92 to 1.0 that follows the pixel's
 * brightness. Example: a flat area keeps the paper tone, while a difference of 0.2 on one diagonal
 * subtracts 0.6. Alpha is 1.
 */
package com.miritix.camera.android.artfilter.effects.sketch;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Pencil sketch: grey paper with dark strokes where the brightness changes (Sobel edges).
 */
public class SketchFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 d = u_TexelSize * u_Value;\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    float tl = lum(texture2D(inputImageTexture, uv - d).rgb);\n"
            + "    float br = lum(texture2D(inputImageTexture, uv + d).rgb);\n"
            + "    float tr = lum(texture2D(inputImageTexture, uv + vec2(d.x, -d.y)).rgb);\n"
            + "    float bl = lum(texture2D(inputImageTexture, uv + vec2(-d.x, d.y)).rgb);\n"
            + "    float edge = length(vec2(tl - br, tr - bl)) * 3.0;\n"
            + "    float paper = 0.92 + lum(texture2D(inputImageTexture, uv).rgb) * 0.08;\n"
            + "    gl_FragColor = vec4(vec3(clamp(paper - edge, 0.0, 1.0)), 1.0);\n"
            + "}";

    public SketchFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 1.5f));
    }
}
