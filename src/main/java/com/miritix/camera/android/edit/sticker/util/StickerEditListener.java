package com.miritix.camera.android.edit.sticker.util;

/**
 * Told by StickerEditView when stickers are added or removed (whether any is placed now), and
 * when the user touches a sticker.
 */
public interface StickerEditListener {
    void onStickersChanged(boolean hasStickers);

    default void onStickerTouched(float value) {
    }
}
