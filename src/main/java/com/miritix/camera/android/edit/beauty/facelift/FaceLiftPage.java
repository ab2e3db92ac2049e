/*
 * Runs a face-slimming edit step. onActivate copies the current bitmap's pixels into a heap
 * buffer, hands them with the bitmap size to a new BeautyFilter, sets the lift level to 50 and
 * installs the filter; user drags on the seek bar change the level. If face detection runs past
 * its frame limit, a full-size failure panel in bottomView is shown and the seek bar is disabled
 * until the panel's close button is tapped, while its tip icon jumps to another function. Rendered
 * frames arrive in onFrameAvailable and replace the source bitmap on the UI thread, and onAttach
 * releases the filter and restores a plain GPUImageFilter.
 */
package com.miritix.camera.android.edit.beauty.facelift;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.PhotoEditActivity;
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

public class FaceLiftPage extends BaseEditController<View, View, View> implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, BeautyEditPage, FilterFrameListener {
    private NumberSeekBar faceSeekBar;
    //是否应用了瘦脸效果
    private boolean applied;

    private BeautyFilter faceFilter;
    private GPUImageFilter originalFilter;

    /**
     * False from onActivate until resetFilter; once true, detection frames no longer request
     * renders.
     */
    private boolean released;
    /**
     * Latched until resetFilter: once set, by onDetectionResult(true) or by the frame limit, frame
     * counting stops and the failure panel is not posted again.
     */
    private boolean detectionFailed;
    private int detectionFrames;
    private ByteBuffer pixelBuffer;
    /**
     * Closes the failure panel; compared by identity in onClick.
     */
    private View closeButton;
    /**
     * Tapping it navigates away to function 24, with false as the second argument.
     */
    private View tipIcon;

    @Override
    public void onActivate(EditSession session, boolean launch) {
        // The seek bar and pass-through filter are set up only on launch; later activations reuse
        // them.
        if (launch) {
            faceSeekBar = (NumberSeekBar) this.subView.findViewById(R.id.face_number_seekbar);
            faceSeekBar.setOnSeekbarChangeListener(this);
            originalFilter = new GPUImageFilter();
        }
        // Each activation starts with the seek bar enabled and the failure panel hidden, so a
        // panel left from an earlier detection failure does not carry over.
        faceSeekBar.setEnabled(true);
        bottomView.setVisibility(View.GONE);
        // Gives the panel a click listener so taps on its background reach onClick, which ignores
        // them.
        bottomView.setOnClickListener(this);
        released = false;
        setFiltFrameListener(this);
        Bitmap bitmap = bitmapSource.getCurrentBitmap();
        // getByteCount sizes the buffer exactly for copyPixelsToBuffer; a 1000 by 800 ARGB_8888
        // bitmap needs 3,200,000 bytes.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getCurrentBitmap().copyPixelsToBuffer(pixelBuffer);
        faceFilter = new BeautyFilter(renderCallback, detectionListener);
        faceFilter.setDetectionCallback(this);
        faceFilter.setImageData(pixelBuffer.array(), bitmap.getWidth(), bitmap.getHeight());
        // The level is set before installing the filter; setProgress below is not a user change,
        // so onProgressChanged leaves the level at 50.
        applyFaceLevel(50);
        setFilter(faceFilter);
        setConfirmEnable(true);
        setCompareEnable(true);
        faceSeekBar.setProgress(50);
        setBottomBarName(R.string.edit_facelift);
        TalkingDataTracker.onEvent(getContext(), "FaceliftCli");
    }

    @Override
    public void onAttach(EditSession session) {
        resetFilter();
    }

    /**
     * faceFilter must exist from onActivate, or release throws NullPointerException. released is
     * set before the filter is released and swapped, so later detection callbacks skip
     * requestRender.
     */
    private void resetFilter() {
        detectionFailed = false;
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        released = true;
        detectionFrames = 0;
        faceFilter.release();
        setFiltFrameListener(null);
        setFilter(originalFilter);
    }

    @Override
    public View createSubView() {
        View faceLiftView = LayoutInflater.from(this.getContext()).inflate(R.layout.facelift_seekbar, null);
        faceLiftView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return faceLiftView;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public View createBottomView() {
        // The wrap-content sizes are overwritten below, so the panel fills its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View detectionFailView = LayoutInflater.from(this.getContext()).inflate(R.layout.facelift_detection_fail_layout,
                null);
        closeButton = detectionFailView.findViewById(R.id.face_detection_fail_close);
        tipIcon = detectionFailView.findViewById(R.id.tip_icon);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        detectionFailView.setLayoutParams(params);
        closeButton.setOnClickListener(this);
        tipIcon.setOnClickListener(this);
        return detectionFailView;
    }

    @Override
    public boolean isAvailable() {
        // While the failure panel is showing this returns true at once, without marking the edit
        // applied or logging an event.
        if (bottomView.getVisibility() == View.VISIBLE) {
            return true;
        }
        // applied stays true until the next onFrameAvailable clears it; the seek bar level is
        // logged as the event label.
        applied = true;
        requestRender();
        TalkingDataTracker.onEventWithLabel(getContext(), "FaceliftUsed", "" + faceSeekBar.getProgress());
        return true;
    }

    @Override
    public boolean canApply() {
        // While the failure panel is showing, this reports true and stays on this page; otherwise
        // it returns to the default function and reports false.
        if (bottomView.getVisibility() == View.VISIBLE) {
            return true;
        }
        enterDefaultFunction();
        return false;
    }

    @Override
    public boolean hasBottomBar() {
        ((PhotoEditActivity) getContext()).setBottomLineBgVisiable(true);
        // getContext() must be a PhotoEditActivity, or the cast above throws ClassCastException.
        enterDefaultFunction();
        return true;
    }

    public boolean hasTopView() {
        return false;
    }

    @Override
    public void onActiveChanged(boolean flag) {
        // True shows the unedited image for comparison; the render makes the switch visible at
        // once.
        faceFilter.setShowOriginal(flag);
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
            applyFaceLevel(progress);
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

    private void applyFaceLevel(int level) {
        faceFilter.setFaceLiftLevel(level);
    }

    private RenderCallback renderCallback = new RenderCallback() {
        @Override
        public void onRenderRequest() {
            requestRender();
        }
    };

    /**
     * Counts detection frames from 0 while detection has not failed; the 52nd frame sees 51, over
     * 50, and posts to the UI thread the steps that show the failure panel, hide the bottom line
     * background and disable the seek bar.
     */
    private FaceDetectionListener detectionListener = new FaceDetectionListener() {
        @Override
        public void onDetectFrame() {
            if (!detectionFailed) {
                if (detectionFrames > 50) {
                    CameraApp.postRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomView.setVisibility(View.VISIBLE);
                            ((PhotoEditActivity) getContext()).setBottomLineBgVisiable(false);
                            faceSeekBar.setEnabled(false);
                        }
                    });
                    // Latched so the panel is posted only once; this frame returns without
                    // requesting a render.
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
     * applied is cleared at once, while the new bitmap becomes the source and the default function
     * is entered later on the UI thread.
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

    @Override
    public void onClick(View v) {
        // Closing undoes the three failure steps posted by detectionListener; detectionFailed
        // stays true, so the panel does not return before resetFilter.
        if (v == closeButton) {
            bottomView.setVisibility(View.GONE);
            ((PhotoEditActivity) getContext()).setBottomLineBgVisiable(true);
            faceSeekBar.setEnabled(true);
        } else if (v == tipIcon) {
            navigationToFunction(24, false);
        }
    }
}
