package com.miritix.camera.android.store.http;

/** A store list told that an item's state (by package name) changed, e.g. it was unlocked. */
public interface StateChangeListener {
    void StateChange(String packageName, boolean state);
}
