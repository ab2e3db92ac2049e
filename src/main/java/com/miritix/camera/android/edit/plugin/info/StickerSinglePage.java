package com.miritix.camera.android.edit.plugin.info;

import android.content.res.Resources;

import com.miritix.camera.android.database.stickerparse.StoreItem;

/**
 * The one page of a store sticker pack that is not downloaded yet: it shows the pack with a
 * download button instead of stickers.
 */
public class StickerSinglePage extends StickerPage {
    private final StoreItem sticker;

    public StickerSinglePage(StoreItem sticker, int tabIndex, int pageIndex, int start, int count) {
        super(tabIndex, pageIndex, start, count);
        this.sticker = sticker;
    }

    public StoreItem getSticker() {
        return sticker;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String getPackageName(int position) {
        return null;
    }

    @Override
    public String getStickerName(int position) {
        return sticker.getPackageName();
    }

    @Override
    public Resources getResources(int position) {
        return null;
    }
}
