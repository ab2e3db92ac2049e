package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

/**
 * Told by a sticker when it moved, turned, resized, flipped or its picture changed, so its view
 * redraws.
 */
public interface StickerChangeListener {
    void onStickerChanged(AbstractStickerBean sticker);
}
