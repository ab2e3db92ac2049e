/*
 * Draws the input through a water lookup shader that samples a second texture, inputImageTexture2,
 * filled from a resource bitmap. setLookupBitmap queues a one-time upload on the GL thread through
 * runOnDraw. onDrawArraysPre binds the result on unit 3 before each draw. onDestroy deletes the
 * texture only if one was uploaded, and it always drops the bitmap reference.
 */
package com.miritix.camera.android.artfilter.effects.water;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableArtFilter;
import com.miritix.camera.android.filter.assets.shader.ShaderAssetLoader;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

public class WaterLookupFilter extends AdjustableArtFilter
{
    /**
     * Fragment shader source loaded from the assets.
     */
    private static String lookupShaderSource = ShaderAssetLoader.loadShader(
            CameraApp.getApplication(), "shader/artfilter/waterfilter/water_lookup.glsl");
    private Bitmap lookupBitmap;
    /**
     * -1 means no texture has been uploaded yet; onDestroy resets it to -1.
     */
    public int lookupTexture = -1;
    /**
     * Location of the lookup texture sampler.
     */
    private int inputTextureLocation;

    public WaterLookupFilter(Context activityContext, int resId)
    {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                lookupShaderSource);
        // If decoding fails, the null bitmap leaves lookupTexture at -1 and no upload is queued.
        Bitmap bitmap = BitmapFactory.decodeResource(activityContext.getResources(), resId);
        setLookupBitmap(bitmap);

    }

    @Override
    public void onInit()
    {
        super.onInit();
        inputTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onDrawArraysPre()
    {
        super.onDrawArraysPre();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        // The sampler value 3 has to match the GL_TEXTURE3 unit made active two lines above.
        GLES20.glUniform1i(inputTextureLocation, 3);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only a texture that was actually uploaded is deleted.
        if (lookupTexture != -1)
        {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = -1;
        }
        if (lookupBitmap != null && !lookupBitmap.isRecycled())
        {
            lookupBitmap.recycle();
        }
        // The field is cleared even when the bitmap was already recycled, so a repeated onDestroy
        // does nothing to it.
        lookupBitmap = null;
    }

    public void setLookupBitmap(final Bitmap bitmap)
    {
        // A recycled bitmap is rejected and the previous one is kept.
        if (bitmap != null && bitmap.isRecycled())
        {
            return;
        }
        lookupBitmap = bitmap;
        if (lookupBitmap == null)
        {
            return;
        }
        runOnDraw(new Runnable()
        {
            public void run()
            {
                // Once a texture exists, later bitmaps are stored but never uploaded.
                if (lookupTexture == -1)
                {
                    // The bitmap is checked again because it may have been recycled after the task
                    // was queued.
                    if (bitmap.isRecycled())
                    {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTexture = OpenGlUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
    }
}
