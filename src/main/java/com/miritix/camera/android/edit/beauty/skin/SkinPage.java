/*
 * Runs a skin-smoothing edit step. onActivate copies the current bitmap's pixels into a heap
 * buffer, gives them with the bitmap size to a new BeautyFilter built with only a render callback,
 * sets smoothing and whitening to 50 and installs it. Each user drag on the seek bar sets both
 * levels to the same value and requests a render, and each rendered frame reaching
 * onFrameAvailable replaces the source bitmap on the UI thread. onAttach puts back a plain
 * GPUImageFilter and releases the beauty filter, so onActivate must come first.
 */
package com.miritix.camera.android.edit.beauty.skin;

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

public class SkinPage extends BaseEditController<View, View, View>
        implements SeekBar.OnSeekBarChangeListener, FilterFrameListener {

    private boolean applied; //是否应用了美肤效果
    private NumberSeekBar skinSeekBar;
    private BeautyFilter skinFilter;
    /**
     * Pass-through filter made once on launch and reinstalled by resetFilter.
     */
    private GPUImageFilter originalFilter;
    /**
     * The filter reads this buffer's backing array, which ByteBuffer.allocate provides.
     */
    private ByteBuffer pixelBuffer;


    @Override
    public void onActivate(EditSession session, boolean launch) {
        // View lookup and the pass-through filter happen only on launch; later activations reuse
        // them.
        if (launch) {
            skinSeekBar = (NumberSeekBar) subView.findViewById(R.id.skin_number_seekbar);
            skinSeekBar.setOnSeekbarChangeListener(this);
            originalFilter = new GPUImageFilter();
        }

        setFiltFrameListener(this);

        Bitmap bitmap = bitmapSource.getCurrentBitmap();
        // Sized with getByteCount so the pixel copy fits; a 1000 by 800 ARGB_8888 bitmap needs
        // 3,200,000 bytes.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getCurrentBitmap().copyPixelsToBuffer(pixelBuffer);
        skinFilter = new BeautyFilter(new RenderCallback() {
            @Override
            public void onRenderRequest() {
                requestRender();
            }
        });
        skinFilter.setImageData(pixelBuffer.array(), bitmap.getWidth(), bitmap.getHeight());

        // Called before the filter is installed; setProgress below is not a user change, so
        // onProgressChanged does not apply it again.
        applySkinLevel(50);
        setFilter(skinFilter);
        setConfirmEnable(true);
        setCompareEnable(true);
        skinSeekBar.setProgress(50);
        setBottomBarName(R.string.edit_skin);
        TalkingDataTracker.onEvent(getContext(), "SkinCli");
    }

    @Override
    public void onAttach(EditSession session) {
        resetFilter();
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    /**
     * The pass-through filter is installed before skinFilter is released. skinFilter must be
     * non-null, or release throws NullPointerException.
     */
    private void resetFilter() {
        setFilter(originalFilter);
        setFiltFrameListener(null);
        if (pixelBuffer != null) {
            pixelBuffer.clear();
        }
        skinFilter.release();
        pixelBuffer = null;
    }

    /**
     * One value drives both smoothing and whitening; for example, a drag to 30 sets both to 30. It
     * does nothing before the filter exists.
     */
    private void applySkinLevel(int level) {
        if (skinFilter != null) {
            skinFilter.setBeautyEnabled(true);
            skinFilter.setSmoothLevel(level);
            skinFilter.setWhitenLevel(level);
        }
    }

    @Override
    public View createSubView() {
        View skinView = LayoutInflater.from(this.getContext()).inflate(R.layout.skin_seekbar, null);
        skinView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return skinView;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // applied stays true until the next onFrameAvailable clears it; unlike canApply, no
        // default function is entered, and this reports false after logging the seek bar level.
        applied = true;
        requestRender();
        TalkingDataTracker.onEventWithLabel(getContext(), "SkinUsed", "" + skinSeekBar.getProgress());
        return false;
    }

    @Override
    public boolean canApply() {
        // Never applies here: it returns to the default function and reports false.
        enterDefaultFunction();
        return false;
    }

    @Override
    public boolean hasBottomBar() {
        enterDefaultFunction();
        return true;
    }

    public boolean hasTopView() {
        return false;
    }

    @Override
    public void onActiveChanged(boolean flag) {
        // True shows the unedited image; the render makes the switch visible.
        skinFilter.setShowOriginal(flag);
        requestRender();
    }

    @Override
    public boolean acceptsIntent(Intent data) {
        return false;
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public boolean isTouchEnabled() {
        return false;
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    public boolean hasSubView() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void release() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the levels, and each one requests a render so the change shows.
        if (fromUser) {
            applySkinLevel(progress);
            requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    public boolean isApplied() {
        return applied;
    }

    @Override
    public void onFrameAvailable(final Bitmap bitmap) {
        // applied is cleared at once, while the new bitmap becomes the source and the default
        // function is entered later on the UI thread.
        applied = false;
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSrcBitmap(bitmap);
                enterDefaultFunction();
            }
        });
    }
}
