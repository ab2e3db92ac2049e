package com.miritix.camera.android.store.http;

import com.miritix.camera.android.database.stickerparse.FilterGroupData;

/** Gets the home flow; null when it could not be loaded. */
public interface FlowLoadCallback {
    void onFlowLoaded(FilterGroupData groupData);
}
