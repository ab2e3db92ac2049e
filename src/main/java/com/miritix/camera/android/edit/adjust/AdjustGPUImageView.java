package com.miritix.camera.android.edit.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageGaussianSelectiveBlurFilter;
import com.miritix.camera.android.filter.core.GPUImageTiltShiftFilter;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.filter.listener.FilterFrameListener;

/**
 * The editor's GL image view. Besides the filter a controller sets, it can lay a circular
 * (selective) or a linear (tilt-shift) blur over the picture, and it hands a rendered frame to a
 * FilterFrameListener once that listener has applied its edit.
 */
public class AdjustGPUImageView extends GPUImageView {

    private GPUImageFilter filter = new GPUImageFilter();
    private final GPUImageGaussianSelectiveBlurFilter selectiveBlurFilter = new GPUImageGaussianSelectiveBlurFilter();
    private final GPUImageTiltShiftFilter tiltShiftFilter = new GPUImageTiltShiftFilter();
    private boolean selectiveBlurEnable;
    private boolean tiltShiftEnable;
    private Bitmap image;
    private FilterFrameListener filterFrameListener;

    {
        selectiveBlurFilter.setExcludeCirclePoint(new PointF(0.5f, 0.5f));
    }

    public AdjustGPUImageView(Context context) {
        super(context);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        super.setImage(bitmap);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        updateFilter();
    }

    private void updateFilter() {
        if (selectiveBlurEnable || tiltShiftEnable) {
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            group.addFilter(filter);
            group.addFilter(selectiveBlurEnable ? selectiveBlurFilter : tiltShiftFilter);
            super.setFilter(group);
        } else {
            super.setFilter(filter);
        }
    }

    public void setSelectiveBlurEnable(boolean enable) {
        selectiveBlurEnable = enable;
        updateFilter();
    }

    public boolean isSelectiveBlurEnable() {
        return selectiveBlurEnable;
    }

    public void setTiltShiftEnable(boolean enable) {
        tiltShiftEnable = enable;
        updateFilter();
    }

    public boolean isTiltShiftEnable() {
        return tiltShiftEnable;
    }

    public void setSelectiveBlurSize(float size) {
        selectiveBlurFilter.setBlurSize(size);
    }

    public void setTiltShiftBlurSize(float size) {
        tiltShiftFilter.setBlurSize(size);
    }

    public GPUImageGaussianSelectiveBlurFilter getSelectiveBlurFilter() {
        return selectiveBlurFilter;
    }

    public GPUImageTiltShiftFilter getTiltShiftFilter() {
        return tiltShiftFilter;
    }

    public void setFilterFrameListener(FilterFrameListener listener) {
        this.filterFrameListener = listener;
    }

    /**
     * After the frame is asked for, a listener that has applied its edit gets the picture rendered
     * with the current filter.
     */
    @Override
    public void requestRender() {
        super.requestRender();
        FilterFrameListener listener = filterFrameListener;
        if (listener != null && listener.isApplied() && image != null) {
            listener.onFrameAvailable(getCurrentBitmap(image));
        }
    }

    /** The bitmap rendered off screen with the given filter. */
    public Bitmap getCurrentBitmap(Bitmap bitmap, GPUImageFilter filter) {
        return getGPUImage().applyFilter(bitmap, filter);
    }

    /** The bitmap rendered off screen with the filter now shown. */
    public Bitmap getCurrentBitmap(Bitmap bitmap) {
        return getCurrentBitmap(bitmap, shownFilter());
    }

    private GPUImageFilter shownFilter() {
        if (!selectiveBlurEnable && !tiltShiftEnable) {
            return filter;
        }
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(filter);
        // Copies, as the off-screen render destroys its filters and the view still shows these.
        group.addFilter(selectiveBlurEnable ? GPUImageGaussianSelectiveBlurFilter.copyFrom(selectiveBlurFilter)
                : GPUImageTiltShiftFilter.copyFrom(tiltShiftFilter));
        return group;
    }
}
