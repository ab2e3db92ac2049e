package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

import java.util.LinkedList;

/**
 * The stickers of one type in drawing order (the last is on top).
 */
public class StickerList extends LinkedList<AbstractStickerBean> {

    /**
     * Takes the sticker out of the list to be put back at another place (addLast brings it on top);
     * with release, its picture is freed too.
     */
    public void prepare(AbstractStickerBean sticker, boolean release) {
        remove(sticker);
        if (release) {
            sticker.release();
        }
    }
}
