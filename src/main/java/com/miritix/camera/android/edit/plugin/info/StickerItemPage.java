/*
 * Serves one page of an installed sticker pack from its material record, reading the pictures from
 * the pack's resources at start plus position.
 */
package com.miritix.camera.android.edit.plugin.info;

import android.content.res.Resources;

import com.miritix.camera.android.database.sticker2.MaterialInfo;

/**
 * A page of an installed sticker pack (or its placeholder page while it is not installed).
 */
public class StickerItemPage extends StickerPage {
    private final MaterialInfo info;

    public StickerItemPage(MaterialInfo info, int tabIndex, int pageIndex, int start, int count) {
        super(tabIndex, pageIndex, start, count);
        this.info = info;
    }

    public MaterialInfo getInfo() {
        return info;
    }

    @Override
    public boolean isDownloaded() {
        return info.isDownloaded();
    }

    @Override
    public String getPackageName(int position) {
        // start + position must lie inside the pack's sticker names, or the array access throws.
        return info.getStickerInfo().getStickerNames()[start + position];
    }

    @Override
    public String getStickerName(int position) {
        // The same pack name for every position.
        return info.getPackageName();
    }

    @Override
    public Resources getResources(int position) {
        return info.getStickerInfo().getResources();
    }
}
