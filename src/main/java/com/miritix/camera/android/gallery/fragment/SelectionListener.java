package com.miritix.camera.android.gallery.fragment;

import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.util.ArrayList;

/**
 * Told by the album pages when the checked photos or albums change.
 */
public interface SelectionListener {
    void onPhotosSelected(int count, ArrayList<PhotoSourceBean> photoSelectedArray);

    void onSelectionCountChanged(int count);
}
