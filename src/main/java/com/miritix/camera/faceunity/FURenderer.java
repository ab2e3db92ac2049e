package com.miritix.camera.faceunity;

import android.util.Log;

import com.faceeffects.engine.FaceEffectEngine;
import com.miritix.camera.faceunity.effect.EffectParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Face effects of the live preview on top of the face-effects engine: the three beauty levels
 * and one AR sticker bundle. Settings may change on any thread; they reach the engine on the GL
 * thread, at the next onDrawFrame.
 */
public class FURenderer implements OnFUControlListener, FaceUnityListener {
    private static final String TAG = "FURenderer";

    private volatile float skinLevel;
    private volatile float enlargeLevel;
    private volatile float faceLiftLevel;
    private volatile boolean beautyChanged = true;
    private volatile EffectParam pendingEffect;
    private volatile boolean cameraChanged;
    private int cameraId;
    private int orientation;
    private EffectParam currentEffect;
    private int effectItem;
    private int frameId;

    @Override
    public void onSkinLevelChanged(float level) {
        skinLevel = level;
        beautyChanged = true;
    }

    @Override
    public void onEnlargeLevelChanged(float level) {
        enlargeLevel = level;
        beautyChanged = true;
    }

    @Override
    public void onFaceLiftLevelChanged(float level) {
        faceLiftLevel = level;
        beautyChanged = true;
    }

    /** Replaces the sticker; an effect whose path is "none" takes it off. */
    @Override
    public void applyEffect(EffectParam effectParam) {
        synchronized (this) {
            pendingEffect = effectParam;
        }
    }

    /** The camera lens or display orientation changed. */
    public void onCameraChange(int cameraId, int orientation) {
        this.cameraId = cameraId;
        this.orientation = orientation;
        cameraChanged = true;
    }

    /**
     * GL thread: draws the effects over the frame of the texture (nv21 is the same frame's camera
     * bytes, width x height) and returns the texture that holds the result.
     */
    public int onDrawFrame(byte[] nv21, int textureId, int width, int height) {
        if (cameraChanged) {
            cameraChanged = false;
            FaceEffectEngine.onCameraChange(cameraId, orientation);
        }
        if (beautyChanged) {
            beautyChanged = false;
            FaceEffectEngine.setBeautyParam("skin", skinLevel);
            FaceEffectEngine.setBeautyParam("enlarge", enlargeLevel);
            FaceEffectEngine.setBeautyParam("facelift", faceLiftLevel);
        }
        EffectParam effect;
        synchronized (this) {
            effect = pendingEffect;
            pendingEffect = null;
        }
        if (effect != null) {
            loadEffect(effect);
        }
        int[] items = effectItem != 0 ? new int[]{effectItem} : new int[0];
        return FaceEffectEngine.renderToTexture(nv21, textureId, width, height, frameId++, items);
    }

    private void loadEffect(EffectParam effect) {
        currentEffect = effect;
        if (effectItem != 0) {
            FaceEffectEngine.destroyItem(effectItem);
            effectItem = 0;
        }
        if (effect.getPath() == null || "none".equals(effect.getPath())) {
            return;
        }
        try {
            effectItem = FaceEffectEngine.createItem(readFile(effect.getPath()));
            FaceEffectEngine.setMaxFaces(effect.getMaxFaces());
        } catch (IOException e) {
            Log.e(TAG, "can't load effect " + effect.getName(), e);
        }
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * GL thread: frees the engine's items and GL objects. The settings and the sticker stay and
     * are given to the engine again at the next frame.
     */
    public void release() {
        if (effectItem != 0) {
            FaceEffectEngine.destroyItem(effectItem);
            effectItem = 0;
        }
        if (pendingEffect == null) {
            pendingEffect = currentEffect;
        }
        FaceEffectEngine.releaseGL();
        beautyChanged = true;
        cameraChanged = true;
        frameId = 0;
    }

    /** The preview is gone for good: frees everything and forgets the sticker. */
    public void destroy() {
        release();
        pendingEffect = null;
        currentEffect = null;
    }
}
