package com.miritix.camera.android.filter.core;

import android.opengl.GLES11Ext;

/**
 * First pass of the camera preview: draws the camera's external (OES) texture as a plain
 * picture for the filters after it. The renderer turns and mirrors it with the texture
 * coordinates it hands in.
 */
public class GPUImageOESFilter extends GPUImageFilter {
    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public GPUImageOESFilter() {
        super(NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
