package com.miritix.camera.android.store.http;

public class SpacingItemDecoration {
}
