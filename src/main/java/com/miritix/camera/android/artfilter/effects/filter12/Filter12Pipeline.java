/*
 * Combines three inner filters into one stage of a chain. Each draw renders the input through the
 * color filter into framebuffer1 and, separately, through the tint filter into framebuffer2. The
 * haze filter then takes the tinted texture as its main input and the color-filtered texture as
 * its second texture. Lifecycle calls are forwarded to every inner filter in the same order. The
 * offscreen targets are created in onOutputSizeChanged, so that call must come before the first
 * onDraw.
 */
package com.miritix.camera.android.artfilter.effects.filter12;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableArtFilter;
import com.miritix.camera.android.artfilter.effects.color.ColorFilterBase;
import com.miritix.camera.android.artfilter.effects.common.ColorTintFilter;
import com.miritix.camera.android.artfilter.effects.common.HazeFilter;
import com.miritix.camera.android.artfilter.factory.EffectFilterFactory;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class Filter12Pipeline extends AdjustableArtFilter
{
    /**
     * Pass-through fragment shader.
     */
    private static final String mFragmentShader = ""
             + "varying highp vec2 textureCoordinate;\n"
             + " \n"
             + "uniform sampler2D inputImageTexture;\n"
             + " \n"
             + "void main()\n"
             + "{\n"
             + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
             + "}";

    /**
     * Each array holds one GL name. It is -1 until onOutputSizeChanged fills it and null after
     * onDestroy.
     */
    private int[] framebuffer1 = {-1}, texture1 = {-1};
    private int[] framebuffer2 = {-1}, texture2 = {-1};

    private ColorFilterBase lutFilter;
    private HazeFilter overlayFilter;
    private ColorTintFilter colorTintFilter;

    public Filter12Pipeline(Context context)
    {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              mFragmentShader);
        lutFilter = EffectFilterFactory.createFilter(context, 2f);
        // The tint filter is not handed a framebuffer the way lutFilter is; it relies on
        // framebuffer2 being bound before its draw.
        colorTintFilter = new ColorTintFilter(context, -4f, 1.0f);
        overlayFilter = new HazeFilter(context, 3f);
    }

    @Override public void onInit()
    {
        super.onInit();
        lutFilter.onInit();
        colorTintFilter.onInit();
        overlayFilter.onInit();
    }

    @Override public void onInitialized()
    {
        super.onInitialized();
        lutFilter.onInitialized();
        colorTintFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override public void onOutputSizeChanged(int width, int height)
    {
        super.onOutputSizeChanged(width, height);
        lutFilter.onOutputSizeChanged(width, height);
        colorTintFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);
        // Only framebuffer1 is created with the isSupportGLExtensions variant; what that flag
        // changes is left to OpenGlUtils.
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer1, texture1,
                                             isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer2, texture2);
    }

    @Override public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                                 final FloatBuffer textureBuffer)
    {

        // The viewport is reset to the full output size, and the target is cleared to transparent
        // black, so nothing from the previous frame shows through.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer1[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // lutFilter is told which framebuffer it is drawing into before it draws.
        lutFilter.setFramebuffer(framebuffer1[0]);
        lutFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // Going back to framebuffer 0 here keeps the next pass from drawing into texture1.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer2[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The tint pass reads the original textureId, not the color-filtered result, so the two
        // passes are independent and could run in either order.
        colorTintFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // framebuffer 0 is bound at this point, so the haze filter's output goes there; texture1
        // is sampled with the same rotation and flips as this filter.
        overlayFilter.setTexture2(texture1[0], mRotation, mFlipHorizontal, mFlipVertical);
        overlayFilter.onDraw(texture2[0], cubeBuffer, textureBuffer);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // The inner filters are created in the constructor; the checks only guard the calls.
        if (lutFilter != null)
        {
            lutFilter.onDestroy();
        }
        if (colorTintFilter != null)
        {
            colorTintFilter.onDestroy();
        }
        if (overlayFilter != null)
        {
            overlayFilter.onDestroy();
        }

        if (texture1 != null)
        {
            GLES20.glDeleteTextures(texture1.length, texture1, 0);
            // Setting the field to null makes a second onDestroy skip the delete.
            texture1 = null;
        }
        if (framebuffer1 != null)
        {
            GLES20.glDeleteFramebuffers(framebuffer1.length, framebuffer1, 0);
            framebuffer1 = null;
        }

        if (texture2 != null)
        {
            GLES20.glDeleteTextures(texture2.length, texture2, 0);
            texture2 = null;
        }
        if (framebuffer2 != null)
        {
            GLES20.glDeleteFramebuffers(framebuffer2.length, framebuffer2, 0);
            framebuffer2 = null;
        }
    }
}
