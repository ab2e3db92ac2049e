/*
 * Draws the input through one shader pass whose fragment shader is loaded from an asset, and feeds
 * it two floats and an int that are fixed at construction. onInit looks up the three uniform
 * locations once the base class has built the program. onDrawArraysPre uploads the stored values
 * before every draw, so onInit must run before the first draw. The remaining overrides only pass
 * through to the base class.
 */
package com.miritix.camera.android.artfilter.effects.filter12;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.assets.shader.ShaderAssetLoader;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.FloatBuffer;

public class BlurThresholdFilter extends GPUImageFilter
{
    private float intensity;
    private int intensityLocation;

    private float threshold;
    private int thresholdLocation;

    private int blurSize;
    private int blurSizeLocation;

    /**
     * Loaded once, when the class is first initialised, through the application context; the
     * constructor's context argument plays no part in it.
     */
    private static String shaderSource =
             ShaderAssetLoader.loadShader(CameraApp.getApplication(), "shader/artfilter/filter12/filter2.glsl");

    /**
     * The values are only stored here, because no GL program exists yet; they reach the shader in
     * onDrawArraysPre.
     */
    public BlurThresholdFilter(Context context, float intensity, float threshold, int blurSize)
    {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              shaderSource);
        this.intensity = intensity;
        this.threshold = threshold;
        this.blurSize = blurSize;
    }

    public void onInit()
    {
        super.onInit();
        // glGetUniformLocation returns -1 for a name the shader does not declare, and GL silently
        // ignores uniform calls made with -1.
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Intensity");
        thresholdLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Threshold");
        blurSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "blur_size");
    }

    @Override
    protected void onDrawArraysPre()
    {
        super.onDrawArraysPre();
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(thresholdLocation, threshold);
        // blur_size is set with glUniform1i, so the shader must declare it as an int; a float
        // declaration would raise a GL error instead of setting it.
        GLES20.glUniform1i(blurSizeLocation, blurSize);
    }

    @Override
    public void onInitialized()
    {
        super.onInitialized();
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer)
    {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
