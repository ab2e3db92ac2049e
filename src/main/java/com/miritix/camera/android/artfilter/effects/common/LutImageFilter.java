/*
 * Recolours the image through a lookup-table bitmap decoded from a resource at construction, then
 * applies gamma, brightness, saturation and contrast in one GPU pass. onInit uploads the bitmap to
 * a texture on unit 3 and finds the uniforms. onDrawArraysPre binds that texture to unit 3 and
 * sends every value before each draw, and onDestroy deletes the texture. intensity, gamma and
 * brightness are fixed, while setLevel and setOffset change saturation and contrast, which take
 * effect on the next draw.
 */
package com.miritix.camera.android.artfilter.effects.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableArtFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

/**
 * Colour lookup through a 512x512 table of 8x8 blue slices (drawable resource), mixed with the
 * input by intensity, then gamma, brightness, saturation and contrast. Level is the saturation
 * (0..2) and offset the contrast (0.4..1.6) of the group's sliders.
 */
public class LutImageFilter extends AdjustableArtFilter {
    /**
     * Blue picks the slice: blue*63 falls between two neighbouring slice indices, laid out 8 per
     * row. Example: blue 0.5 gives 31.5, so slice 31 (row 3, column 7) and slice 32 (row 4, column
     * 0) are read and mixed half and half. Red and green pick the spot inside a slice, inset by
     * half a texel and scaled by 0.125 minus one texel, so sampling stays inside the slice. The
     * steps then run in order: intensity mix, gamma, brightness, saturation around luminance,
     * contrast around 0.5, clamp.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float u_Intensity;\n"
            + "uniform lowp float u_Gamma;\n"
            + "uniform lowp float u_Brightness;\n"
            + "uniform lowp float u_Saturation;\n"
            + "uniform lowp float u_Contrast;\n"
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
            + "    lowp vec4 newColor = mix(texture2D(inputImageTexture2, texPos1), texture2D(inputImageTexture2, texPos2), fract(blueColor));\n"
            + "    lowp vec3 color = mix(textureColor.rgb, newColor.rgb, u_Intensity);\n"
            + "    color = pow(color, vec3(u_Gamma)) + vec3(u_Brightness);\n"
            + "    lowp float luminance = dot(color, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    color = mix(vec3(luminance), color, u_Saturation);\n"
            + "    color = (color - vec3(0.5)) * u_Contrast + vec3(0.5);\n"
            + "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), textureColor.a);\n"
            + "}";

    private final float intensity;
    private final float gamma;
    private final float brightness;
    /**
     * Saturation and contrast start at 1, which leaves colours unchanged until the sliders move
     * them.
     */
    private float saturation = 1.0f;
    private float contrast = 1.0f;
    private Bitmap lutBitmap;
    private int lutTexture = OpenGlUtils.NO_TEXTURE;
    private int lutLocation;
    private int intensityLocation;
    private int gammaLocation;
    private int brightnessLocation;
    private int saturationLocation;
    private int contrastLocation;

    public LutImageFilter(Context context, int resId) {
        this(context, resId, 1.0f, 1.0f, 0.0f);
    }

    public LutImageFilter(Context context, int resId, float intensity, float gamma, float brightness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.intensity = intensity;
        this.gamma = gamma;
        this.brightness = brightness;
        lutBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    @Override
    public void onInit() {
        super.onInit();
        lutLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "u_Intensity");
        gammaLocation = GLES20.glGetUniformLocation(getProgram(), "u_Gamma");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "u_Contrast");
        // Without a usable bitmap no texture is made, and lutTexture stays NO_TEXTURE. Unit 3 is
        // selected before the upload; it is the same unit the draw binds the table to.
        if (lutBitmap != null && !lutBitmap.isRecycled()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            lutTexture = OpenGlUtils.loadTexture(lutBitmap, OpenGlUtils.NO_TEXTURE, false);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        // The sampler reads unit 3, matching the glActiveTexture call above.
        GLES20.glUniform1i(lutLocation, 3);
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(gammaLocation, gamma);
        GLES20.glUniform1f(brightnessLocation, brightness);
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
    }

    @Override
    public void setLevel(int level) {
        // Passes the slider level with the bounds 0 and 2 to the inherited interpolate. Saturation
        // 1 leaves colour as is, 0 gives grey, and 2 doubles each channel's distance from grey.
        saturation = interpolate(level, 0f, 2.0f);
    }

    @Override
    public void setOffset(int offset) {
        // Contrast works the same way, between 0.4 and 1.6. Values below 1 pull colours toward mid
        // grey 0.5, and values above 1 push them away.
        contrast = interpolate(offset, 0.4f, 1.6f);
    }

    @Override
    public float getLevel() {
        // Returns the derived saturation value, not the slider level passed to setLevel; getOffset
        // likewise returns contrast.
        return saturation;
    }

    @Override
    public float getOffset() {
        return contrast;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the handle means a later draw binds NO_TEXTURE instead of a deleted name. The
        // decoded bitmap is kept, so a second onInit can upload it again.
        GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
        lutTexture = OpenGlUtils.NO_TEXTURE;
    }
}
