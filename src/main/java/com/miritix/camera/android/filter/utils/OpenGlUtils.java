/*
 * Wraps the GLES20 calls the filters repeat: compiling and linking shader programs, uploading
 * bitmaps into 2D textures, and building framebuffers whose colour target is a texture so a pass
 * can render off-screen. Every call acts on the current GL context, so these methods must run on a
 * thread that has one bound. Textures made here share the linear filtering and edge clamping set
 * by setTextureParameters. Shader and program failures are reported by a 0 return and a log line
 * rather than an exception.
 */
package com.miritix.camera.android.filter.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader, program, texture and framebuffer helpers for the filters (GL thread only).
 */
public class OpenGlUtils {
    /**
     * Sentinel for usedTexId meaning no texture exists yet, so loadTexture must generate one.
     */
    public static final int NO_TEXTURE = -1;
    /**
     * GL_HALF_FLOAT_OES from OES_texture_half_float.
     */
    private static final int GL_HALF_FLOAT_OES = 0x8D61;

    /**
     * Uploads the bitmap as a new texture (usedTexId == NO_TEXTURE) or into the given texture, and
     * recycles the bitmap afterwards when asked to.
     */
    public static int loadTexture(final Bitmap img, final int usedTexId, final boolean recycle) {
        int textures[] = new int[1];
        // A new texture gets its storage allocated by texImage2D. An existing one keeps its size
        // and format, and texSubImage2D only overwrites pixels, so the bitmap must fit within the
        // size the texture was first given.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setTextureParameters();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload because GL has already copied the pixels. The caller
        // must not use img afterwards when recycle is true.
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    public static void bindFrameBufferToTexture(int width, int height, int[] frameBuffers,
                                                int[] frameBufferTextures) {
        bindFrameBufferToTexture(width, height, frameBuffers, frameBufferTextures, false);
    }

    /**
     * Makes (or remakes, for a new size) one framebuffer per array slot with a texture of the
     * given size as its colour target. Half-float textures are used when halfFloat is set.
     */
    public static void bindFrameBufferToTexture(int width, int height, int[] frameBuffers,
                                                int[] frameBufferTextures, boolean halfFloat) {
        if (frameBuffers == null || frameBufferTextures == null) {
            return;
        }
        // A first slot of -1 is read as nothing made yet. Any other value deletes the old textures
        // and framebuffers before new ones are generated into the same slots, so calling again for
        // a new size replaces them rather than leaking them.
        if (frameBuffers[0] != -1) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
        }
        // Either type keeps four RGBA channels; only the storage of each channel changes.
        int type = halfFloat ? GL_HALF_FLOAT_OES : GLES20.GL_UNSIGNED_BYTE;
        for (int i = 0; i < frameBuffers.length; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates width by height storage without uploading any pixels; the pass
            // that renders into this framebuffer fills it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, type, null);
            setTextureParameters();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinding both leaves the default framebuffer and no texture bound, so this setup
            // does not carry over into later draw calls.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * A non-mipmap min filter and clamp-to-edge wrapping keep the texture complete in GLES 2.0
     * even when its size is not a power of two.
     */
    private static void setTextureParameters() {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Returns the shader handle, or 0 after logging the info log and deleting the shader when
     * compilation fails. 0 is never a valid shader name, so callers test for it.
     */
    public static int loadShader(final String source, final int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("OpenGlUtils", "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Compiles both shaders and links them; 0 when either fails.
     */
    public static int loadProgram(final String vertexSource, final String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] link = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // Deleting the shaders after linking only flags them; GL frees them when the program is
        // deleted, so the program keeps working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // On a failed link the program is deleted and 0 is returned, the same convention
        // loadShader uses.
        if (link[0] <= 0) {
            Log.e("OpenGlUtils", "Linking failed");
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
