/*
 * Applies skin smoothing to the current photo through a GPU filter. Each onActivate copies the
 * bitmap's pixels into a buffer, builds a new BeautyFilter from them and installs it with a level
 * of 50. The seek bar changes the level. isAvailable sets changed and asks for a render;
 * onFrameAvailable then clears changed and posts the frame to the UI thread as the new source
 * bitmap. onAttach swaps the filter back to a plain GPUImageFilter and releases the beauty filter
 * and the buffer.
 */
package com.miritix.camera.android.edit.beauty.smooth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.beauty.BeautyFilter;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.listener.FilterFrameListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.faceunity.RenderCallback;

import java.nio.ByteBuffer;

/**
 * 美颜Mode
 */

public class SmoothEditMode extends BaseEditController<View,View,View> implements SeekBar.OnSeekBarChangeListener,FilterFrameListener {

    private NumberSeekBar seekBar;//进度条

    /**
     * Set to true by isAvailable and back to false by onFrameAvailable; isApplied returns this
     * value.
     */
    private boolean changed;//是否更改编辑参数

    private GPUImageFilter gpuFilter;
    private BeautyFilter smoothFilter;

    /**
     * Holds a copy of the current bitmap's pixels for the beauty filter; it is non-null from
     * onActivate until restoreFilter.
     */
    private ByteBuffer pixelBuffer;

    @Override
    public void onActivate(EditSession session, boolean isFirstTime) {
        if (isFirstTime){//第一次Enter，初始化参数
            seekBar = (NumberSeekBar) subView.findViewById(R.id.smooth_number_seekbar);
            seekBar.setOnSeekbarChangeListener(this);
            // Created only once and reused; restoreFilter puts it back in place of the beauty
            // filter.
            gpuFilter = new GPUImageFilter();
        }
        Bitmap bitmap = bitmapSource.getCurrentBitmap();
        setFiltFrameListener(this);
        // The size matches the bitmap's byte count, for example 1080 × 1920 at 4 bytes per pixel
        // gives 8,294,400 bytes. ByteBuffer.allocate gives a heap buffer, so array() can pass the
        // copied bytes to setImageData.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getCurrentBitmap().copyPixelsToBuffer(pixelBuffer);

        // A new filter is built on every activation; its render requests are passed on to this
        // controller's requestRender.
        smoothFilter = new BeautyFilter(new RenderCallback() {
            @Override
            public void onRenderRequest() {
                requestRender();
            }
        });
        smoothFilter.setImageData(pixelBuffer.array(),bitmap.getWidth(),bitmap.getHeight());
        smoothFilter.setSmoothLevel(50);
        setFilter(smoothFilter);

        setConfirmEnable(true);
        // Set from code, so fromUser is false and onProgressChanged does not apply it again; the
        // filter already has level 50 from setSmoothLevel.
        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_smooth);
        setCompareEnable(true);

        TalkingDataTracker.onEvent(getContext(), "SmoothCli");
    }

    @Override
    public void release() {

    }

    @Override
    public void onAttach(EditSession session) {
        restoreFilter();
    }

    /**
     * 恢复GPUImage现场
     */
    private void restoreFilter() {
        // Removing the frame listener before releasing means later frames no longer reach
        // onFrameAvailable and no longer replace the source bitmap.
        setFilter(gpuFilter);
        setFiltFrameListener(null);
        smoothFilter.release();
        if (pixelBuffer != null){
            pixelBuffer.clear();
            pixelBuffer = null;
        }
    }

    @Override
    public boolean needsFilterPreview() {
        return true;
    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public View createSubView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.smooth_seekbar,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public boolean isAvailable() {
        // Marks a pending change, then asks for a render; the frame that comes back commits the
        // result in onFrameAvailable.
        changed = true;
        requestRender();
        TalkingDataTracker.onEventWithLabel(getContext(),"SmoothUsed",""+seekBar.getProgress());
        return false;
    }

    @Override
    public boolean canApply() {
        enterDefaultFunction();
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        return false;
    }

    @Override
    public boolean hasBottomBar() {
        enterDefaultFunction();
        return true;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // true shows the original image for comparison, and false shows the smoothed one again;
        // the render request redraws at once.
        smoothFilter.setShowOriginal(active);
        requestRender();
    }

    @Override
    public boolean loadsOnEnter() {
        return false;
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made from code, such as the reset to 50 in onActivate, and any change
        // before smoothFilter exists.
        if (fromUser && smoothFilter != null){
            smoothFilter.setSmoothLevel(progress);
            requestRender();
        }
    }

    @Override
    public boolean isApplied() {
        return changed;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onFrameAvailable(Bitmap bitmap) {
        // Clears the pending flag first, then posts to the UI thread, where the bitmap becomes the
        // source and the function is left.
        changed = false;
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSrcBitmap(bitmap);
                enterDefaultFunction();
            }
        });
    }
}
