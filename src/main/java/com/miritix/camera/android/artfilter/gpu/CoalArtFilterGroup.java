/*
 * Builds the coal look in three offscreen passes and a final copy. Pass 1 runs ArtFilterChain on
 * the input into stage1Fbo, pass 2 runs a plain saturation filter on the same input into
 * stage2Fbo, and pass 3 blends both results into stage3Fbo; passthroughFilter then draws stage 3
 * into framebuffer 0. The child filters are not added with addFilter, so each lifecycle method
 * forwards to them by hand. The required order is onInit, onInitialized, onOutputSizeChanged
 * (which allocates the framebuffers), then onDraw, and finally onDestroy, after which onDraw does
 * nothing.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class CoalArtFilterGroup extends  com.miritix.camera.android.artfilter.ArtFilterGroup {

    private ArtFilterChain chainFilter;
    private SaturationFilter saturationFilter;

    private GPUImageFilter passthroughFilter;

    //第一阶段
    private int[] stage1Fbo     = new int[]{ -1 };
    private int[] stage1Texture = new int[]{ -1 };
    //第二阶段
    private int[] stage2Fbo     = new int[]{ -1 };
    private int[] stage2Texture = new int[]{ -1 };
    //第三阶段
    private int[] stage3Fbo     = new int[]{ -1 };
    private int[] stage3Texture = new int[]{ -1 };
    private DualTextureBlendFilter blendFilter;

    /**
     * Tells callers that the saturation adjustment applies to this group and the contrast
     * adjustment does not.
     */
    @Override
    public boolean supportsSaturation() {
        return true;
    }
    @Override
    public boolean supportsContrast() {
        return false;
    }


    /**
     * The listener is registered before the initial setLevel and setOffset calls, so those calls
     * are made with saturationFilter already in place.
     */
    public CoalArtFilterGroup(Context context) {

        chainFilter = new ArtFilterChain(context);
        saturationFilter = new SaturationFilter(context);
        setListener(saturationFilter);
        setLevel(50);
        setOffset(49);
        blendFilter = new DualTextureBlendFilter(context);

        // Plain copy filter that moves the stage 3 texture to whatever framebuffer is bound when
        // it draws.
        passthroughFilter = new GPUImageFilter();
    }

    @Override
    public void onInit() {
        super.onInit();
        chainFilter.onInit();
        saturationFilter.onInit();
        blendFilter.onInit();
        passthroughFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        chainFilter.onInitialized();
        saturationFilter.onInitialized();
        blendFilter.onInitialized();
        passthroughFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        chainFilter.onOutputSizeChanged(width, height);
        saturationFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        passthroughFilter.onOutputSizeChanged(width, height);

        // The three framebuffer/texture pairs are sized to the output here, so onDraw needs this
        // to have run; before that the arrays still hold -1.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Fbo, stage1Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Fbo, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Fbo, stage3Texture);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        // onDestroy sets these arrays to null, so a draw after destruction returns here instead of
        // failing.
        if (stage1Fbo == null || stage2Fbo == null || stage3Fbo == null) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Fbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The chain's final blend stage writes into this same stage1Fbo, so the chain's result
        // ends up in stage1Texture.
        chainFilter.setMaskTextures(stage1Fbo);
        chainFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Fbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads the original input texture, not the stage 1 result, so the two passes are
        // independent.
        saturationFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Fbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // stage1Texture is the primary input and stage2Texture the second one; swapping them
        // changes which result the blend treats as its base.
        blendFilter.setTexture2(stage2Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(stage1Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Framebuffer 0 is bound at this point, so the final image goes to the default
        // framebuffer.
        passthroughFilter.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (chainFilter != null) {
            chainFilter.onDestroy();
        }

        if (saturationFilter != null) {
            saturationFilter.onDestroy();
        }

        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        if (passthroughFilter != null) {
            passthroughFilter.onDestroy();
        }



        // Deleting and then nulling each array means a second onDestroy skips deletion and onDraw
        // returns early.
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
