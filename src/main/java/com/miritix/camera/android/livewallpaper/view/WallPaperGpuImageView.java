package com.miritix.camera.android.livewallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.miritix.camera.android.filter.image.GPUImageView;

/**
 * Preview of the live wallpaper: the picture through a live filter, drawn on every frame so the
 * filter's animation runs. destroy() drops the picture and stops drawing.
 */
public class WallPaperGpuImageView extends GPUImageView {

    public WallPaperGpuImageView(Context context) {
        this(context, null);
    }

    public WallPaperGpuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void destroy() {
        getGPUImage().clearImage();
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        onPause();
    }
}
