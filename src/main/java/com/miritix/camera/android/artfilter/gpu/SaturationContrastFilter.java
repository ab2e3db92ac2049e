/*
 * Adjusts saturation and contrast on the GPU through two uniforms of a fragment shader loaded from
 * assets. setLevel and setOffset map slider values into saturation and contrast, onInit looks up
 * the uniform locations, and onDrawArraysPre uploads both values before every draw.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableArtFilter;
import com.miritix.camera.android.filter.assets.shader.ShaderAssetLoader;

import java.nio.FloatBuffer;

/**
 * 修改饱和度与对比度
 */
public class SaturationContrastFilter extends AdjustableArtFilter {

    /**
     * Static, so the asset is read once per class load through the application context.
     */
    private static String fragmentShader = ShaderAssetLoader.loadShader(CameraApp.getApplication(),
                                                                              "shader/artfilter/filter4/filter1.glsl");

    private int saturationLocation;
    private int contrastLocation;
    public int textureId    = -1;
    /**
     * Defaults used until setLevel or setOffset is called.
     */
    private float saturation = 1.0f;
    private float contrast = 1.6f;

    public SaturationContrastFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must follow super.onInit, which provides the program these locations are looked up in.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(),
                                                         "u_Saturation"
        );

        contrastLocation = GLES20.glGetUniformLocation(getProgram(),
                                                       "u_Contrast"
        );

    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Uploaded every draw, so a new level or offset shows on the next frame.
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
    }

    @Override
    public void setLevel(int level) {
        // Maps the integer level onto the 0 to 2.0 range with the inherited interpolate.
        saturation = interpolate(level, 0, 2.0f);
    }

    @Override
    public void setOffset(int offset) {
        // Maps the integer offset onto the 0.4 to 1.6 range.
        contrast = interpolate(offset, 0.4f, 1.6f);
    }

    /**
     * The getters return the mapped float, not the integer passed to the setters.
     */
    @Override
    public float getOffset() {
        return contrast;
    }

    @Override
    public float getLevel() {
        return saturation;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
