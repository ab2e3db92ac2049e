package com.miritix.camera.android.push;

/**
 * What a push message opens: a uri, the store, Facebook or an activity of the app.
 */
public enum ActionType {
    URI, GP, FB, ACTIVITY;

    /** The type named by text (any case), or null. */
    public static ActionType fromString(String text) {
        for (ActionType type : values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
