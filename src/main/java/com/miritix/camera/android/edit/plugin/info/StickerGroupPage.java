package com.miritix.camera.android.edit.plugin.info;

import android.content.res.Resources;

import java.util.List;

/**
 * A page of the recent tab: each entry is a recently used sticker (name and pack).
 */
public class StickerGroupPage extends StickerPage {
    private final List<PluginInfo> stickers;

    public StickerGroupPage(List<PluginInfo> stickers, int tabIndex, int pageIndex, int start, int count) {
        super(tabIndex, pageIndex, start, count);
        this.stickers = stickers;
    }

    @Override
    public boolean isDownloaded() {
        return true;
    }

    /** Only as many as the recent list holds past start. */
    @Override
    public int getCount() {
        return Math.max(0, Math.min(count, stickers.size() - start));
    }

    @Override
    public String getPackageName(int position) {
        return stickers.get(start + position).getName();
    }

    @Override
    public String getStickerName(int position) {
        return stickers.get(start + position).getPackageName();
    }

    @Override
    public Resources getResources(int position) {
        return stickers.get(start + position).getResources();
    }
}
