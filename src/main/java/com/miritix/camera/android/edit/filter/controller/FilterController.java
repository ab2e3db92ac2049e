package com.miritix.camera.android.edit.filter.controller;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * One page of the filter panel (a list of filters of type T): its selection and the filter it
 * has selected.
 */
public interface FilterController<T> {
    void refreshFilter(boolean original);

    void resetSelection();

    void setPreviewEnabled(boolean enable);

    void clearSelection();

    GPUImageFilter getSelectedFilter();

    String getSelectedFilterKey();

    void selectByKey(String key);

    void loadFilters();

    int getSelectedPosition();
}
