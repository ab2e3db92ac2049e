package com.miritix.camera.android.database;

import com.miritix.camera.android.edit.base.ResourceType;

/**
 * Told by ResourceInitManager when a resource type's bundled content is ready (or failed).
 */
public interface DataStateListener {
    void onDataStateChanged(ResourceType type, boolean ready);
}
