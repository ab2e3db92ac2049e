package com.miritix.camera.android.edit.filter.control;

/**
 * Told when a filter type tab is tapped, with its index.
 */
public interface FilterTypeSelectListener {
    void onTypeSelected(int index);
}
