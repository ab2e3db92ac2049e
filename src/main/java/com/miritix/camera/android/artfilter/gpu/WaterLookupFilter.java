/*
 * Samples a second texture decoded from a drawable as a lookup alongside the input image, with the
 * shader loaded from assets. The bitmap is decoded in the constructor, but its GPU upload is
 * queued with runOnDraw and runs at draw time on the GL thread. onDrawArraysPre binds the uploaded
 * texture to unit 3 and points the shader's second sampler at it. onDestroy frees the texture and
 * queues the upload again.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableArtFilter;
import com.miritix.camera.android.filter.assets.shader.ShaderAssetLoader;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class WaterLookupFilter extends AdjustableArtFilter {
    private static String lookupShader = ShaderAssetLoader.loadShader(CameraApp.getApplication(), "shader/artfilter/waterfilter/water_lookup.glsl");
    private  int lookupTextureLocation;
    /**
     * -1 means no GPU texture exists yet; the upload task and onDestroy both rely on this.
     */
    public  int lookupTextureId    = -1;
    private Bitmap lookupBitmap;

    public WaterLookupFilter(Context context,  int lookupResId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              lookupShader );
        // Decoded once here; the bitmap is kept in lookupBitmap so it can be uploaded again after
        // onDestroy.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                                     lookupResId
        );
        setLookupBitmap(bitmap);
    }

    @Override
    public void onInit() {
        super.onInit();
        // inputImageTexture2 is the shader's second sampler, fed from texture unit 3.
        lookupTextureLocation = GLES20.glGetUniformLocation(getProgram(),
                                                            "inputImageTexture2"
        );
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Unit 3 is used here and in the upload, and the uniform is given 3 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
        GLES20.glUniform1i(lookupTextureLocation, 3);
    }

    public void setLookupBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one is kept; null is stored and queues
        // nothing.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        lookupBitmap = bitmap;

        if (lookupBitmap == null) {
            return;
        }

        // GL calls need the GL thread, so the upload is deferred to the next draw instead of
        // running in the caller.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Uploads only when no texture exists, so queuing the task more than once creates
                // just one texture.
                if (lookupTextureId == -1) {
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTextureId = OpenGlUtils.loadTexture(bitmap,
                                                              -1,
                                                              false
                    );
                }
            }
        });
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets to -1 so the queued upload after destruction creates a fresh texture.
        if (lookupTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            lookupTextureId = -1;
        }
        // Queue the upload again so a later init of this filter has its lookup texture.
        setLookupBitmap(lookupBitmap);
    }


}
