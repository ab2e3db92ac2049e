package com.miritix.camera.android.edit.beauty.hair.callback;

/**
 * Told after each manual hair stroke, undo or redo, with how many steps can be undone and redone.
 */
public interface StrokeChangeListener {
    void onStrokeChanged(int undoSize, int redoSize);
}
