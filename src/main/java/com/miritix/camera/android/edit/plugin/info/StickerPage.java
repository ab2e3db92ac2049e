package com.miritix.camera.android.edit.plugin.info;

import android.content.res.Resources;

/**
 * One page of the sticker pager: which tab it belongs to, its index within that tab, and the
 * stickers from start, count of them, of its source.
 */
public abstract class StickerPage {
    protected final int tabIndex;
    protected final int pageIndex;
    protected final int start;
    protected final int count;

    protected StickerPage(int tabIndex, int pageIndex, int start, int count) {
        this.tabIndex = tabIndex;
        this.pageIndex = pageIndex;
        this.start = start;
        this.count = count;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getCount() {
        return count;
    }

    public abstract boolean isDownloaded();

    /** As StickerGridAdapter reads a page: the sticker's picture name, which its decoder takes first. */
    public abstract String getPackageName(int position);

    /** As StickerGridAdapter reads a page: the pack's package name. */
    public abstract String getStickerName(int position);

    public abstract Resources getResources(int position);
}
