/*
 * Mirrors the image in one shader pass about x = u_Value, which is 0.5. The formula x = 0.5 - |x -
 * 0.5| leaves the left half as it is and folds it onto the right, so x 0.8 reads from 0.2.
 */
package com.miritix.camera.android.artfilter.effects.mirror;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.ShaderPassFilter;

/**
 * Mirror: the left half repeated, mirrored, on the right.
 */
public class MirrorFilter extends ArtFilterGroup {
    private static final String SHADER = ""
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    uv.x = u_Value - abs(uv.x - u_Value);\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    public MirrorFilter(Context context) {
        addFilter(new ShaderPassFilter(SHADER, 0.5f));
    }
}
