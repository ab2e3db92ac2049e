/*
 * Stand-in for the face-effects engine (a native face tracking / beauty / AR sticker SDK that
 * can't be had here). It hands out item handles and accepts parameters, and passes the camera
 * frame on unchanged: renderToTexture returns the texture it was handed, so the preview and the
 * recordings show the plain (filtered) camera picture. Called only by
 * com.miritix.camera.faceunity.FURenderer.
 */
package com.faceeffects.engine;

public class FaceEffectEngine {

    private static int nextHandle = 1;

    /** Loads an effect bundle; returns its handle, 0 when the data is empty. */
    public static synchronized int createItem(byte[] bundle) {
        if (bundle == null || bundle.length == 0) {
            return 0;
        }
        return nextHandle++;
    }

    public static void destroyItem(int handle) {
    }

    public static void setBeautyParam(String name, float value) {
    }

    public static void setMaxFaces(int maxFaces) {
    }

    /** The camera changed (other lens or orientation): face tracking starts over. */
    public static void onCameraChange(int cameraId, int orientation) {
    }

    /** Draws the effects over the frame; the stand-in returns the frame's texture as it is. */
    public static int renderToTexture(byte[] nv21, int textureId, int width, int height,
                                      int frameId, int[] itemHandles) {
        return textureId;
    }

    /** Frees the engine's GL objects (GL thread). */
    public static void releaseGL() {
    }
}
