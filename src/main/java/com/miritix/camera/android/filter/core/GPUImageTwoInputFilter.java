/*
 * Extends the single-input pass with a second texture and its own texture-coordinate attribute.
 * setTexture2 records the texture id and builds the coordinate buffer for the requested rotation
 * and flips. Before every draw, onDrawArraysPre binds that texture on unit 3 and points the
 * attribute at the buffer. Subclasses call super.onDrawArraysPre first and then set their own
 * uniforms.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A pass over two textures: the input and a second texture (inputImageTexture2 on unit 3) that
 * another pass has already drawn.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    /**
     * Passes both coordinate sets through, so the shader can sample the second texture with its
     * own rotation.
     */
    public static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    private int mFilterSecondTextureCoordinateAttribute;
    private int mFilterInputTextureUniform2;
    private int mFilterSourceTexture2 = -1;
    private ByteBuffer mTexture2CoordinatesBuffer;

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
        // Sets a default of no texture with unrotated coordinates, so the buffer is never null
        // when the first draw reads it.
        setTexture2(-1, Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // Enable state is global GL state rather than per program, so it is set again before each
        // draw.
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
    }

    /**
     * The second texture and how it is turned and flipped relative to the input.
     */
    public void setTexture2(int textureId, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mFilterSourceTexture2 = textureId;
        float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes are 4 vertices × 2 floats × 4 bytes. GL needs a direct buffer in native byte
        // order.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(buffer);
        fBuffer.flip();
        mTexture2CoordinatesBuffer = bBuffer;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        // Unit 3 matches the sampler value 3 given to inputImageTexture2 a few steps later.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        // Rewound each time so GL reads from the first coordinate.
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer);
    }
}
