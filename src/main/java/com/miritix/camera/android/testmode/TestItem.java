package com.miritix.camera.android.testmode;

import com.miritix.camera.android.util.PrefsUtil;

/**
 * A switch of the hidden test mode, kept in the preferences under its name.
 */
public abstract class TestItem {

    public abstract String getName();

    public boolean isEnabled() {
        return PrefsUtil.getBoolean("test_item_" + getName(), false);
    }

    public void enable() {
        PrefsUtil.putBoolean("test_item_" + getName(), true);
    }

    public void disable() {
        PrefsUtil.putBoolean("test_item_" + getName(), false);
    }
}
