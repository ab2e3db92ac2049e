/*
 * Tints the image sepia in one shader pass. The clamped sepia is mapped from 0..1 onto a range
 * from a dark brown floor up to white, which lifts the blacks. The picture is then darkened away
 * from the centre: with u_Value 0.8 the factor is 1 minus 1.6 times the squared distance, which is
 * 1 in the middle and 0.2 in the corners.
 */
package com.miritix.camera.android.artfilter.effects.vintage;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Vintage: sepia tones, faded blacks and darkened corners.
 */
public class VintageFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)), dot(color.rgb, vec3(0.349, 0.686, 0.168)), dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n"
            + "    sepia = mix(vec3(0.1, 0.08, 0.05), vec3(1.0), clamp(sepia, 0.0, 1.0));\n"
            + "    float vignette = 1.0 - u_Value * dot(textureCoordinate - 0.5, textureCoordinate - 0.5) * 2.0;\n"
            + "    gl_FragColor = vec4(sepia * vignette, color.a);\n"
            + "}";

    public VintageFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 0.8f));
    }
}
