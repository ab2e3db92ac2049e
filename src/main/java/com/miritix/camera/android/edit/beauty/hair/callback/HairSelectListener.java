package com.miritix.camera.android.edit.beauty.hair.callback;

import com.miritix.camera.android.edit.beauty.hair.color.HairItem;

/**
 * Told when a colour is picked in the hair list; null means "no colour" (the first row).
 */
public interface HairSelectListener {
    void onHairSelected(HairItem hair);
}
