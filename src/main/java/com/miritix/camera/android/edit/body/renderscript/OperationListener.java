package com.miritix.camera.android.edit.body.renderscript;

/**
 * Told when a body edit step (apply, undo) has finished and the picture shows its result.
 */
public interface OperationListener {
    void onOperationFinished();
}
