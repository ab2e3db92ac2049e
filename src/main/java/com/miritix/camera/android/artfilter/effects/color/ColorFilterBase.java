package com.miritix.camera.android.artfilter.effects.color;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Colour-simplifying pass of the art effects. A filter that draws through framebuffers of its own
 * binds the caller's framebuffer (setFramebuffer) again before its last pass.
 */
public abstract class ColorFilterBase extends GPUImageFilter {
    protected int framebuffer;

    protected ColorFilterBase(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public void setFramebuffer(int framebuffer) {
        this.framebuffer = framebuffer;
    }
}
