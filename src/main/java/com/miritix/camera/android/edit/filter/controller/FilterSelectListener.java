package com.miritix.camera.android.edit.filter.controller;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Told when a filter of a page is tapped: the filter built for it, its position, and whether the
 * tap applied it (true) or only chose it again (false, the intensity then applies).
 */
public interface FilterSelectListener {
    void onFilterSelected(GPUImageFilter filter, int position, boolean applied);
}
