package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

import java.util.LinkedList;

/**
 * The stickers of one type in drawing order (the last is on top).
 */
public class StickerList extends LinkedList<AbstractStickerBean> {
}
