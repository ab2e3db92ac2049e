/*
 * Produces a textured, tinted image in three offscreen passes followed by a final pass into a
 * framebuffer the caller supplies. Pass 1 runs a lookup colour filter on the input, pass 2 a hue
 * tint on the same input, and pass 3 a haze blend of both; the coal texture filter then draws that
 * blend into outputFbo. Its own passthrough shader is built, but onDraw does not call super, so
 * only the sub-filters render. setOutputBuffers and onOutputSizeChanged must both run before
 * onDraw.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.R;
import com.miritix.camera.android.artfilter.factory.EffectFilterFactory;
import com.miritix.camera.android.artfilter.effects.color.ColorFilterBase;
import com.miritix.camera.android.artfilter.effects.common.ColorTintFilter;
import com.miritix.camera.android.artfilter.effects.common.HazeFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class TextureBlendFilter extends GPUImageFilter {
    /**
     * Owned by the caller; onDestroy here never deletes it.
     */
    private int[] outputFbo;
    private ColorFilterBase lookupFilter;
    private ColorTintFilter hueFilter;
    private HazeFilter hazeFilter;
    /**
     * Lookup filter built from the coal drawable; it draws the final pass.
     */
    private final WaterLookupFilter coalTextureFilter;

    //第一阶段
    private int[] stage1Fbo     = new int[]{ -1 };
    private int[] stage1Texture = new int[]{ -1 };
    //第二阶段
    private int[] stage2Fbo     = new int[]{ -1 };
    private int[] stage2Texture = new int[]{ -1 };
    //第三阶段
    private int[] stage3Fbo     = new int[]{ -1 };
    private int[] stage3Texture = new int[]{ -1 };

    public TextureBlendFilter(Context context) {
        // Passthrough shaders: the overridden onDraw never draws with this program, it only runs
        // the sub-filters.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        // Colour lookup for pass 1.
        lookupFilter = EffectFilterFactory.createFilter(context, 2.0f);
        // Hue tint for pass 2.
        hueFilter = new ColorTintFilter(context, -4.0f, 1.0f);
        hazeFilter = new HazeFilter(context);
        coalTextureFilter = new WaterLookupFilter(context,
                                                            R.drawable.coal);
    }

    /**
     * The array is stored, not copied, so onDraw reads its element 0 at draw time; it must be set
     * before the first onDraw.
     */
    public void setOutputBuffers(int[] outputBuffers) {
        outputFbo = outputBuffers;
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupFilter.onInit();
        hueFilter.onInit();
        hazeFilter.onInit();
        coalTextureFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        lookupFilter.onInitialized();
        hueFilter.onInitialized();
        hazeFilter.onInitialized();
        coalTextureFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        lookupFilter.onOutputSizeChanged(width, height);
        hueFilter.onOutputSizeChanged(width, height);
        hazeFilter.onOutputSizeChanged(width, height);
        coalTextureFilter.onOutputSizeChanged(width, height);
        // The extension-support flag is passed only for the stage 1 pair; stages 2 and 3 use the
        // default allocation.
        boolean isSupport = isSupportGLExtensions;
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Fbo, stage1Texture, isSupport);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Fbo, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Fbo, stage3Texture);


    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Fbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The lookup filter is also told which framebuffer it is drawing into.
        lookupFilter.setFramebuffer(stage1Fbo[0]);
        lookupFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Fbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads the original input, not the stage 1 result, so passes 1 and 2 are independent.
        hueFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        // No viewport call here: the one set for stage 2 is still active and has the same size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Fbo[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // stage1Texture is passed as the second input and stage2Texture as the primary one.
        hazeFilter.setTexture2(stage1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        hazeFilter.onDraw(stage2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Writes the final result into the caller's framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        coalTextureFilter.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupFilter != null) {
            lookupFilter.onDestroy();
        }
        if (hueFilter != null) {
            hueFilter.onDestroy();
        }
        if (hazeFilter != null) {
            hazeFilter.onDestroy();
        }
        if (coalTextureFilter != null) {
            coalTextureFilter.onDestroy();
        }

        // Deleting and then nulling each array means a second onDestroy skips deletion.
        if (stage1Texture != null) {
            GLES20.glDeleteTextures(stage1Texture.length, stage1Texture, 0);
            stage1Texture = null;
        }
        if (stage1Fbo != null) {
            GLES20.glDeleteFramebuffers(stage1Fbo.length, stage1Fbo, 0);
            stage1Fbo = null;
        }

        if (stage2Texture != null) {
            GLES20.glDeleteTextures(stage2Texture.length, stage2Texture, 0);
            stage2Texture = null;
        }
        if (stage2Fbo != null) {
            GLES20.glDeleteFramebuffers(stage2Fbo.length, stage2Fbo, 0);
            stage2Fbo = null;
        }

        if (stage3Texture != null) {
            GLES20.glDeleteTextures(stage3Texture.length, stage3Texture, 0);
            stage3Texture = null;
        }
        if (stage3Fbo != null) {
            GLES20.glDeleteFramebuffers(stage3Fbo.length, stage3Fbo, 0);
            stage3Fbo = null;
        }
    }
}
