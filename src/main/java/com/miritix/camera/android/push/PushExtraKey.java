package com.miritix.camera.android.push;

/**
 * The extras of a push message: what to do and its parameter.
 */
public enum PushExtraKey {
    ACTION("action"),
    PARAM("param");

    private final String key;

    PushExtraKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
