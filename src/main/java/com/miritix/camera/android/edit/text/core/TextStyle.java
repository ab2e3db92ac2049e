package com.miritix.camera.android.edit.text.core;

/**
 * Weight of a text templet's text.
 */
public enum TextStyle {
    NORMAL, BOLD
}
