/*
 * Recolours each pixel through a lookup-table bitmap bound as the second texture, and mixes the
 * result with the original by intensity. setBitmap queues the upload with runOnDraw, so the
 * texture is created on the GL thread just before the next draw. The intensity uniform location is
 * only known after onInit, so onInitialized re-applies the stored intensity.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

/**
 * Colour lookup through a 512x512 table of 8x8 blue slices, mixed with the input by intensity.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    /**
     * Blue, scaled to 0..63, picks one of 64 tiles laid out 8 by 8, and red and green pick the
     * texel inside that tile, inset by half a texel. The tiles either side of the blue value are
     * blended by its fraction. For example, blue 0.5 gives 31.5: floor 31 is tile row 3, column 7,
     * ceil 32 is row 4, column 0, and each is weighted 0.5.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float blueColor = textureColor.b * 63.0;\n"
            + "    highp vec2 quad1;\n"
            + "    quad1.y = floor(floor(blueColor) / 8.0);\n"
            + "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"
            + "    highp vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blueColor) / 8.0);\n"
            + "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"
            + "    highp vec2 texPos1 = (quad1 * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.rg);\n"
            + "    highp vec2 texPos2 = (quad2 * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.rg);\n"
            + "    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n"
            + "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n"
            + "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n"
            + "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n"
            + "}";

    private int mIntensityLocation;
    /**
     * -1 while no table has been uploaded. The current id is handed to loadTexture on every
     * upload.
     */
    private int mLookupTexture = -1;

    public GPUImageLookupFilter() {
        this(1.0f);
    }

    public GPUImageLookupFilter(final float intensity) {
        super(LOOKUP_FRAGMENT_SHADER);
        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The location only exists after onInit, so a value given to the constructor reaches the
        // shader here.
        setIntensity(mIntensity);
    }

    @Override
    public void setIntensity(final float intensity) {
        super.setIntensity(intensity);
        setFloat(mIntensityLocation, mIntensity);
    }

    @Override
    public boolean isSupportIntensity() {
        return true;
    }

    /**
     * The lookup table; uploaded on the GL thread before the next draw.
     */
    public void setBitmap(final Bitmap bitmap) {
        // A null or recycled bitmap is ignored, and the previous table stays in use.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bitmap may be recycled between queuing and running on
                // the GL thread.
                if (bitmap.isRecycled()) {
                    return;
                }
                // Unit 3 is the unit the two-input parent binds the second texture to.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                mLookupTexture = OpenGlUtils.loadTexture(bitmap, mLookupTexture, false);
                setTexture2(mLookupTexture, Rotation.NORMAL, false, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mLookupTexture}, 0);
        // Marks that no table is loaded.
        mLookupTexture = -1;
    }
}
