package com.miritix.camera.android.store.http;

import com.miritix.camera.android.database.stickerparse.StoreItem;

/** What a store list does when an item is tapped or its apply button pressed. */
public interface StoreActionListener {
    void openStoreItem(StoreItem storeItem);

    void applyStoreItem(StoreItem storeItem);
}
