package com.miritix.camera.android.store.http;

/** A list of local resources that can be reordered by dragging. */
public interface StoreItemCallback {
    void onItemMove(int fromPosition, int toPosition);
}
