/*
 * Filter group that exposes level and offset controls by forwarding them to an optional
 * FilterAdjustable listener, with getters reporting 1 when no listener is set. It reports no
 * saturation or contrast support, so the activity shows neither seek bar for it.
 */
package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.artfilter.factory.FilterAdjustable;

public class ArtFilterGroup extends GPUImageFilterGroup implements FilterAdjustable {
    private FilterAdjustable listener;

    public ArtFilterGroup() {
        // The group is constructed with no filter list passed in.
        super(null);
    }

    @Override
    public void setLevel(int level) {
        if (listener != null) {
            listener.setLevel(level);
        }
    }

    @Override
    public void setOffset(int level) {
        if (listener != null) {
            listener.setOffset(level);
        }
    }

    @Override
    public float getLevel() {
        if (listener != null) {
            return listener.getLevel();
        }
        return 1f;
    }

    @Override
    public float getOffset() {
        if (listener != null) {
            return listener.getOffset();
        }
        return 1f;
    }

    public void setListener(FilterAdjustable listener) {
        this.listener = listener;
    }

    /**
     * 特效是否支持饱和度
     */
    public boolean supportsSaturation() {
        // The activity shows the saturation bar and reapplies the stored saturation only when this
        // returns true.
        return false;
    }

    /**
     * Same rule for the contrast bar and the stored contrast value.
     */
    public boolean supportsContrast() {
        return false;
    }
}
