/*
 * Applies a single saturation uniform through a fragment shader loaded from assets. setLevel maps
 * a slider value to saturation, onInit finds the uniform, and onDrawArraysPre uploads the value
 * before each draw.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableArtFilter;
import com.miritix.camera.android.filter.assets.shader.ShaderAssetLoader;

import java.nio.FloatBuffer;

public class SaturationFilter extends AdjustableArtFilter {

    /**
     * Static, so the shader asset is read once per class load.
     */
    private static String saturationShader = ShaderAssetLoader.loadShader(CameraApp.getApplication(),
                                                                              "shader/artfilter/filter4/filter9.glsl");

    private int   saturationLocation;
    /**
     * 1.0 is used until setLevel is called.
     */
    private float saturation = 1.0f;

    public SaturationFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              saturationShader );
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit has built the program.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(),
                                                         "u_Saturation"
        );

    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sent on every draw, so a new level shows on the next frame.
        GLES20.glUniform1f(saturationLocation, saturation);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void setLevel(int level) {
        // Maps the integer level onto the 0 to 2.0 range with the inherited interpolate.
        saturation = interpolate(level, 0, 2.0f);
    }
}
