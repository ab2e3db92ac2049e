/*
 * Gives a lomo look in one shader pass. Contrast around 0.5 and saturation away from grey are both
 * raised by a factor of 1.3. Brightness fades toward black between distances 0.2 and 0.8 from the
 * centre. Pseudo-random grain of up to ±0.06 (u_Value 0.12 times ±0.5) is added before a final
 * clamp.
 */
package com.miritix.camera.android.artfilter.effects.lomo;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Lomo: strong contrast and colour, dark corners and film grain.
 */
public class LomoFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = clamp((color.rgb - 0.5) * 1.3 + 0.5, 0.0, 1.0);\n"
            + "    c = mix(vec3(lum(c)), c, 1.3);\n"
            + "    float grain = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
            + "    float vignette = 1.0 - smoothstep(0.2, 0.8, length(textureCoordinate - 0.5));\n"
            + "    gl_FragColor = vec4(clamp(c * vignette + grain * u_Value, 0.0, 1.0), color.a);\n"
            + "}";

    public LomoFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 0.12f));
    }
}
