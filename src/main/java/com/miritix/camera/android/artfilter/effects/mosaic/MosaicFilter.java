/*
 * Pixelates the image in one shader pass: each pixel takes the colour at the centre of its cell,
 * with u_Value 60 cells across the width. The cell height is scaled by the aspect, so each cell is
 * width/60 pixels on both sides.
 */
package com.miritix.camera.android.artfilter.effects.mosaic;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Mosaic: the picture in square tiles of one colour, about 1/60 of the width each.
 */
public class MosaicFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 cell = vec2(1.0 / u_Value, u_Aspect / u_Value);\n"
            + "    vec2 uv = (floor(textureCoordinate / cell) + 0.5) * cell;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    public MosaicFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 60f));
    }
}
