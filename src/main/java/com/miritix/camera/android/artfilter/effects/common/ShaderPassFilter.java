package com.miritix.camera.android.artfilter.effects.common;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * One pass of an art effect: its fragment shader gets the size of a texel (u_TexelSize), the
 * output aspect (u_Aspect) and one effect value (u_Value).
 */
public class ShaderPassFilter extends GPUImageFilter {
    protected static final String HEADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 u_TexelSize;\n"
            + "uniform float u_Aspect;\n"
            + "uniform float u_Value;\n"
            + "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n";

    private final float value;
    private int texelSizeLocation;
    private int aspectLocation;
    private int valueLocation;

    /**
     * The body is appended to the common header (uniforms above and lum()).
     */
    public ShaderPassFilter(String body, float value) {
        super(NO_FILTER_VERTEX_SHADER, HEADER + body);
        this.value = value;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "u_TexelSize");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "u_Aspect");
        valueLocation = GLES20.glGetUniformLocation(getProgram(), "u_Value");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        int width = Math.max(1, mOutputWidth);
        int height = Math.max(1, mOutputHeight);
        GLES20.glUniform2f(texelSizeLocation, 1.0f / width, 1.0f / height);
        GLES20.glUniform1f(aspectLocation, (float) width / height);
        GLES20.glUniform1f(valueLocation, value);
    }
}
