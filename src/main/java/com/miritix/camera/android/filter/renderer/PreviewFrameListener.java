package com.miritix.camera.android.filter.renderer;

import android.graphics.SurfaceTexture;

/**
 * Camera frames as the renderer gets them: the NV21 bytes of each preview frame, the time of each
 * new texture frame, and the SurfaceTexture once it is made.
 */
public interface PreviewFrameListener {
    void cameraData(byte[] data);

    void onFrameAvaliable(long pts);

    void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
}
