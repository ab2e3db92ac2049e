package com.miritix.camera.android.edit.sticker.util;

import android.graphics.PointF;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

/**
 * Told by a sticker view what happens to its stickers; each callback does nothing unless
 * overridden. Points are the sticker's center in picture pixels.
 */
public class StickerEditListener {

    /** Stickers were added or removed: whether any is placed now. */
    public void onStickersChanged(boolean hasStickers) {
    }

    /** The view was touched: 1 on a press, 0 when a pop-up view is open (and the touch refused). */
    public void onDimChanged(float dim) {
    }

    public void onStickerSelected(AbstractStickerBean sticker) {
    }

    public void onStickerDeselected(AbstractStickerBean sticker) {
    }

    public void onStickerMoving(AbstractStickerBean sticker, PointF center) {
    }

    public void onStickerMoved(AbstractStickerBean sticker, PointF center) {
    }

    /**
     * A handle or tap was done on the sticker: 1 resized/turned, 2 deleted, 7 mirrored, 9 tapped,
     * 11 copy asked.
     */
    public void onOperation(int operation, AbstractStickerBean sticker) {
    }

    public void onCommit() {
    }

    /** The undo/redo state of the sticker being edited, and whether its picture is changed. */
    public void onWarpChanged(boolean canUndo, boolean canRedo, boolean effected) {
    }

    public void onExitEdit() {
    }
}
