// Stand-in for the face-effects engine's render callback (the engine itself is not served): the
// engine asks its host for a new frame when a processed image is ready.
package com.miritix.camera.faceunity;

public interface RenderCallback {
    void onRenderRequest();
}
