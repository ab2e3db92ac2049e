/*
 * Maps the four clockwise output rotations to and from degrees. asInt depends on the declaration
 * order, taking the ordinal times 90.
 */
package com.miritix.camera.android.filter.utils;

/**
 * Rotation of the picture on the output, clockwise.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    /**
     * Any other value, including negatives or 360, falls back to NORMAL.
     */
    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
