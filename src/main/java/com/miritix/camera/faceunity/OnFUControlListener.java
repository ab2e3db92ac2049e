package com.miritix.camera.faceunity;

/**
 * Beauty levels of the live preview, each 0 ~ 1.
 */
public interface OnFUControlListener {
    void onSkinLevelChanged(float level);

    void onEnlargeLevelChanged(float level);

    void onFaceLiftLevelChanged(float level);
}
