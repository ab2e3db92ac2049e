package com.miritix.camera.android.store.http;

public interface StateChangeListener {
}
