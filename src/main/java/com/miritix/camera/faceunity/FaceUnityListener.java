package com.miritix.camera.faceunity;

import com.miritix.camera.faceunity.effect.EffectParam;

/**
 * Puts an AR sticker effect on the live preview (or takes it off with a "none" effect).
 */
public interface FaceUnityListener {
    void applyEffect(EffectParam effectParam);
}
