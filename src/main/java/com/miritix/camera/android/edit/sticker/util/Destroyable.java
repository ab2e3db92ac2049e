package com.miritix.camera.android.edit.sticker.util;

/**
 * A page view that frees what it holds (listeners, downloads) when its pager drops it.
 */
public interface Destroyable {
    void destroy();
}
