/*
 * Draws the input through an asset shader that also samples a second texture, inputImageTexture2,
 * filled from a bitmap decoded from a resource when the filter is constructed. setBitmap queues
 * the upload with runOnDraw so that it runs on the GL thread. onDrawArraysPre binds the uploaded
 * texture on unit 3 before each draw. onDestroy recycles the bitmap and deletes the texture.
 */
package com.miritix.camera.android.artfilter.effects.filter12;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.assets.shader.ShaderAssetLoader;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class LookupBitmapFilter extends GPUImageFilter
{

    private Bitmap bitmap;
    private int textureLocation;
    /**
     * -1 means no upload yet; the textureId parameter of onDraw hides this field inside that
     * method.
     */
    public int textureId = -1;

    private static String shaderSource =
             ShaderAssetLoader.loadShader(CameraApp.getApplication(), "shader/artfilter/filter12/filter3.glsl");

    public LookupBitmapFilter(Context context, int resId)
    {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              shaderSource);
        // decodeResource returns null when the resource can't be decoded; setBitmap then stores
        // null and queues nothing.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        setBitmap(bitmap);
    }

    public void onInit()
    {
        super.onInit();
        // Unlike BlurThresholdFilter, the program id is read through getProgram() here.
        textureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onDrawArraysPre()
    {
        super.onDrawArraysPre();

        // Bind the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Set the sampler to texture unit 3
        GLES20.glUniform1i(textureLocation, 3);
    }

    public void setBitmap(final Bitmap bitmap)
    {
        // A bitmap that is already recycled is ignored and the current bitmap is kept.
        if (bitmap != null && bitmap.isRecycled())
        {
            return;
        }
        this.bitmap = bitmap;
        if (this.bitmap == null)
        {
            return;
        }
        // Only the first upload happens: once textureId is set, a later task finds it no longer -1
        // and does nothing.
        runOnDraw(new Runnable()
        {
            public void run()
            {
                if (textureId == -1)
                {
                    // The bitmap can be recycled between queueing and running, so it is checked
                    // again at upload time.
                    if (bitmap.isRecycled())
                    {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    // The -1 argument goes to loadTexture together with the bitmap, and the
                    // returned id is kept for binding on unit 3.
                    textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The isRecycled check keeps recycle from running twice on the same bitmap.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        // Resetting to -1 lets a later queued upload create a new texture.
        textureId = -1;
    }
}
