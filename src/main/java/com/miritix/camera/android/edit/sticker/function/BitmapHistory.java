package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * The pictures a sticker had before each of its doodle strokes or warps (undo), and the ones taken
 * back (redo).
 */
public class BitmapHistory {

    private final LinkedList<Bitmap> undoList = new LinkedList<>();
    private final LinkedList<Bitmap> redoList = new LinkedList<>();

    /** Keeps the picture before a change; a new change drops what could be redone. */
    public void push(Bitmap before) {
        undoList.addLast(before);
        redoList.clear();
    }

    /** The picture taken back last (current goes to the undo list), or current if there is none. */
    public Bitmap redo(Bitmap current) {
        if (redoList.isEmpty()) {
            return current;
        }
        undoList.addLast(current);
        return redoList.removeLast();
    }

    public boolean isUndoEmpty() {
        return undoList.isEmpty();
    }

    public boolean isRedoEmpty() {
        return redoList.isEmpty();
    }

    /** Forgets the steps: the current picture is kept as it is. */
    public void clear() {
        undoList.clear();
        redoList.clear();
    }
}
