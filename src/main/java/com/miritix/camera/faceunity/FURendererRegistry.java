package com.miritix.camera.faceunity;

import java.util.HashMap;
import java.util.Map;

/**
 * The face-effects session of each camera filter, found by the filter's hash code, so the camera
 * view can free it on pause (release) and when it goes away (destroy, then remove).
 */
public class FURendererRegistry {

    private static final Map<Integer, FURendererRegistry> sessions = new HashMap<>();

    private final FURenderer renderer;

    private FURendererRegistry(FURenderer renderer) {
        this.renderer = renderer;
    }

    public static synchronized FURendererRegistry register(int key, FURenderer renderer) {
        FURendererRegistry session = new FURendererRegistry(renderer);
        sessions.put(key, session);
        return session;
    }

    public static synchronized FURendererRegistry get(int key) {
        return sessions.get(key);
    }

    public static synchronized void remove(int key) {
        sessions.remove(key);
    }

    /** GL thread: frees the engine's GL objects; the settings stay. */
    public void release() {
        renderer.release();
    }

    public void destroy() {
        renderer.destroy();
    }
}
