package com.miritix.camera.android.edit.sticker.util;

/**
 * Told by a sticker when it moved, turned, resized or flipped, so its view redraws.
 */
public interface StickerChangeListener {
    void onStickerChanged();
}
