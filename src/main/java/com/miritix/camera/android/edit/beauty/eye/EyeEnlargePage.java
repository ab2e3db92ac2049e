/*
 * Runs an eye-enlarging edit step. onActivate copies the current bitmap's pixels into a heap
 * buffer, passes them with the bitmap size to a new BeautyFilter, sets the enlarge level to 50 and
 * installs that filter; seek bar drags then change the level. The filter reports back through
 * renderCallback, detectionListener and onDetectionResult, and each rendered frame reaches
 * onFrameAvailable, which swaps in the new source bitmap on the UI thread. onAttach undoes
 * activation by releasing the filter and restoring a plain GPUImageFilter, so onActivate must have
 * run before it.
 */
package com.miritix.camera.android.edit.beauty.eye;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.beauty.BeautyFilter;
import com.miritix.camera.android.edit.beauty.face.BeautyEditPage;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.listener.FilterFrameListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.faceunity.FaceDetectionListener;
import com.miritix.camera.faceunity.RenderCallback;

import java.nio.ByteBuffer;

public class EyeEnlargePage extends BaseEditController<View, View, View>
        implements SeekBar.OnSeekBarChangeListener, BeautyEditPage, FilterFrameListener {
    private NumberSeekBar eyeSeekBar;
    //是否应用了大眼效果
    private boolean applied;

    private BeautyFilter eyeFilter;
    private GPUImageFilter originalFilter;

    /**
     * False from onActivate until resetFilter; while true, detectionListener stops requesting
     * renders for the released filter.
     */
    private boolean released;
    /**
     * Latched: once true, from onDetectionResult(true) or from the frame limit, it stays true
     * until resetFilter, and detectionListener stops counting.
     */
    private boolean detectionFailed;
    private int detectionFrames;
    /**
     * The filter reads this buffer's backing array, so it is made with ByteBuffer.allocate, which
     * has an accessible array.
     */
    private ByteBuffer pixelBuffer;

    @Override
    public void onActivate(EditSession session, boolean launch) {
        // The seek bar lookup and the pass-through filter happen only on launch, so later
        // activations reuse them; subView comes from createSubView.
        if (launch) {
            eyeSeekBar = (NumberSeekBar) this.subView.findViewById(R.id.eyes_number_seekbar);
            eyeSeekBar.setOnSeekbarChangeListener(this);
            originalFilter = new GPUImageFilter();
        }
        setFiltFrameListener(this);

        released = false;
        setConfirmEnable(true);
        setCompareEnable(true);

        Bitmap bitmap = bitmapSource.getCurrentBitmap();
        // Sized by getByteCount so the pixel copy fits exactly; for example a 1000 by 800
        // ARGB_8888 bitmap needs 3,200,000 bytes.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getCurrentBitmap().copyPixelsToBuffer(pixelBuffer);
        eyeFilter = new BeautyFilter(renderCallback, detectionListener);
        eyeFilter.setDetectionCallback(this);
        eyeFilter.setImageData(pixelBuffer.array(), bitmap.getWidth(), bitmap.getHeight());
        // The level is set before the filter is installed; the setProgress below is not from the
        // user, so onProgressChanged ignores it and 50 stays in effect.
        applyEyeLevel(50);
        setFilter(eyeFilter);
        eyeSeekBar.setProgress(50);
        setBottomBarName(R.string.edit_enlarge);
        TalkingDataTracker.onEvent(getContext(),"EnlargeCli");
    }

    @Override
    public void onAttach(EditSession session) {
        resetFilter();
    }

    /**
     * eyeFilter must already exist, or release throws NullPointerException. Setting released
     * before swapping filters makes any later detection callbacks skip requestRender.
     */
    private void resetFilter() {
        detectionFailed = false;
        detectionFrames = 0;
        eyeFilter.release();
        if (pixelBuffer != null) {
            pixelBuffer.clear();
        }
        pixelBuffer = null;
        released = true;
        setFilter(originalFilter);
        setFiltFrameListener(null);
    }

    @Override
    public View createSubView() {
        View seekBar = LayoutInflater.from(this.getContext()).inflate(R.layout.eyes_seekbar, null);
        seekBar.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    /**
     * Marks the edit applied and asks for a render; applied stays true until the next
     * onFrameAvailable clears it. The current seek bar level is logged as the event label.
     */
    @Override
    public boolean isAvailable() {
        applied = true;
        requestRender();
        TalkingDataTracker.onEventWithLabel(getContext(), "EnlargeUsed", "" + eyeSeekBar.getProgress());
        return true;
    }

    /**
     * Never applies here: it returns to the default function and reports false.
     */
    @Override
    public boolean canApply() {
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
    public void onActiveChanged(boolean aActivity) {
        eyeFilter.setShowOriginal(aActivity);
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
        if (fromUser) {
            applyEyeLevel(progress);
        }
    }

    @Override
    public void onDetectionResult(boolean fail) {
        //检测失败不再改变
        if (!detectionFailed) {
            detectionFailed = fail;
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

    private void applyEyeLevel(int level) {
        eyeFilter.setEyeEnlargeLevel(level);
    }

    private RenderCallback renderCallback = new RenderCallback() {
        @Override
        public void onRenderRequest() {
            requestRender();
        }
    };

    /**
     * Called once per detection frame. While detection has not failed it counts frames from 0; the
     * 52nd frame sees 51, which is over 50, and posts the failure toast to the UI thread, skipped
     * if the activity is finishing.
     */
    private FaceDetectionListener detectionListener = new FaceDetectionListener() {
        @Override
        public void onDetectFrame() {
            if (!detectionFailed) {
                if (detectionFrames > 50) {
                    CameraApp.postRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!EyeEnlargePage.this.getContext().isFinishing()) {
                                Toast.makeText(EyeEnlargePage.this.getContext(), R.string.eye_detection_fail_tip,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Latching here means the toast is posted only once; this frame returns
                    // without requesting a render.
                    detectionFailed = true;
                    return;
                } else {
                    detectionFrames++;
                }
            }
            if (!released) {
                requestRender();
            }
        }
    };

    @Override
    public boolean isApplied() {
        return applied;
    }

    /**
     * Each rendered bitmap clears applied at once; then, on the UI thread, it becomes the source
     * bitmap and the page returns to the default function.
     */
    @Override
    public void onFrameAvailable(final Bitmap bitmap) {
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
