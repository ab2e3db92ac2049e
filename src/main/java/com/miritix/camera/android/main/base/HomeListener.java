package com.miritix.camera.android.main.base;

import android.support.v4.app.Fragment;

/**
 * Lets the home screen's pages turn its paging on and off.
 */
public interface HomeListener {
    void enableScroll(Fragment fragment);

    void unEnableScroll();
}
