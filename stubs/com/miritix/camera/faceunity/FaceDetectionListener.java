// Stand-in for the face-effects engine's still-photo face detection callback (the engine itself is
// not served). The editor's beauty filter calls it once for every frame it runs detection on.
package com.miritix.camera.faceunity;

public interface FaceDetectionListener {
    void onDetectFrame();
}
