/*
 * Callbacks for an applied filter position and for a pending one.
 */
package com.miritix.camera.android.artfilter;

public interface ArtFilterListener {
    void onFilterSelected(int position);

    public void onPendingFilterSelected(int position);
}
