package com.miritix.camera.android.edit.body.renderscript;

/**
 * Told by a body edit view when the user starts or stops editing on it, and when it asks its host
 * to reset the controls.
 */
public interface StatusListener {
    void onStatusChanged(boolean editing);

    void onResetRequested(boolean requested);
}
