package com.miritix.camera.android.edit.mosaic.listener;

/**
 * Told after each mosaic stroke, undo, redo or reset, so the host can update its buttons.
 */
public interface MosaicOperationListener {
    void onOperationChanged();
}
