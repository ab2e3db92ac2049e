/*
 * Applies a watercolour-like wash in one GPU pass. Colour is lightened 12% toward white, darkened
 * by up to 35% where it differs from its four neighbours, and given blocky grain. onInit finds the
 * texel-size uniform and onDrawArraysPre sends it before each draw. If an array was given through
 * setTextures, onDraw binds the framebuffer named by textures[0] before the base draw; without one
 * it draws into whatever framebuffer is already bound.
 */
package com.miritix.camera.android.artfilter.effects.water;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Watercolour wash: pigment gathers at the edges of colour areas and the paper grain shows
 * through. As the last pass of its chain it draws into the framebuffer handed in with
 * setTextures (index 0), when one is set.
 */
public class WaterPassFilter extends GPUImageFilter {
    /**
     * u_TexelSize here spans two pixels, so the neighbours lie 2 pixels away. floor(uv /
     * u_TexelSize / 2.0) changes every 4 pixels, giving one grain value between -0.04 and 0.04 per
     * 4x4 block. Edge is four times the colour distance to the neighbour average, clamped to 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 u_TexelSize;\n"
            + "float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    vec4 color = texture2D(inputImageTexture, uv);\n"
            + "    vec3 around = (texture2D(inputImageTexture, uv + vec2(u_TexelSize.x, 0.0)).rgb\n"
            + "                 + texture2D(inputImageTexture, uv - vec2(u_TexelSize.x, 0.0)).rgb\n"
            + "                 + texture2D(inputImageTexture, uv + vec2(0.0, u_TexelSize.y)).rgb\n"
            + "                 + texture2D(inputImageTexture, uv - vec2(0.0, u_TexelSize.y)).rgb) * 0.25;\n"
            + "    float edge = clamp(length(color.rgb - around) * 4.0, 0.0, 1.0);\n"
            + "    float grain = hash(floor(uv / u_TexelSize / 2.0)) * 0.08 - 0.04;\n"
            + "    vec3 wash = mix(color.rgb, vec3(1.0), 0.12) * (1.0 - edge * 0.35) + grain;\n"
            + "    gl_FragColor = vec4(clamp(wash, 0.0, 1.0), color.a);\n"
            + "}";

    private int[] textures;
    private int texelSizeLocation;

    public WaterPassFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setTextures(int[] textures) {
        // Keeps the array itself, not a copy; only index 0 is read, in onDraw.
        this.textures = textures;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "u_TexelSize");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform2f(texelSizeLocation, 2.0f / Math.max(1, mOutputWidth), 2.0f / Math.max(1, mOutputHeight));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (textures != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textures[0]);
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
