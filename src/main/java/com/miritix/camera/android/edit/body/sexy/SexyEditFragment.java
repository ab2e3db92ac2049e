/*
 * Edit controller for a body-shaping tool. It has a SexyView as the main view, an inflated seekbar
 * layout with a help button as the sub view, and a reset ImageView as the bottom view. onActivate
 * wires listeners the first time, then gives the view the session's current bitmap plus a mutable
 * copy to edit. Seekbar progress is forwarded to the view, and releasing the seekbar runs
 * doBreast. The view's StatusListener toggles the compare, confirm and reset buttons. isAvailable
 * pushes the view's result back through updateSrcBitmap.
 */
package com.miritix.camera.android.edit.body.sexy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.body.renderscript.StatusListener;
import com.miritix.camera.android.edit.body.sexy.view.SexyView;
import com.miritix.camera.android.edit.photo.GifGuideDialog;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.core.GPUImageFilter;

public class SexyEditFragment extends BaseEditController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView helpButton;

    private NumberSeekBar seekBar;

    private GifGuideDialog guideDialog;
    /**
     * The buttons are enabled exactly when the view reports editable as false.
     */
    private StatusListener statusListener = new StatusListener() {

        @Override
        public void onStatusChanged(boolean editable) {
            // The compare, confirm and reset buttons are enabled exactly when editable is false.
            setCompareEnable(!editable);
            setConfirmEnable(!editable);
            setResetEnabled(!editable);
        }

        @Override
        public void onResetRequested(boolean requested) {
            if (requested) {
                seekBar.setProgress(0);
            }
        }
    };

    @Override
    public View createMainView() {
        return createSexyView();
    }

    @Override
    public void onActivate(EditSession session, boolean needsCreate) {

        // seekBar and helpButton are assigned only here, so methods that dereference seekBar
        // (onAttach, onActiveChanged, onClick) need an earlier onActivate with needsCreate true.
        if (needsCreate) {
            // 进度条
            seekBar = (NumberSeekBar) subView.findViewById(R.id.number_seekbar);
            helpButton = (ImageView) subView.findViewById(R.id.help);
            seekBar.setOnSeekbarChangeListener(this);
            seekBar.setProgress(0);

            ((SexyView) mainView).setStatusListener(statusListener);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created on the first tap and reused afterwards.
                    if (guideDialog == null) {
                        guideDialog = new GifGuideDialog(getContext());
                        guideDialog.update(R.raw.sexy,
                                getContext().getString(R.string.sexy_guide_title),
                                getContext().getString(R.string.sexy_guide_content),
                                getContext().getString(R.string.slim_guide_botton));
                    }
                    guideDialog.show();
                }
            });

        }

        // Each activation starts with the buttons disabled until the StatusListener enables them.
        resetControls();
        // Next, the view receives the current bitmap as its original and a mutable ARGB_8888 copy
        // to draw effects on, so edits don't touch the session bitmap.
        setBottomBarName(R.string.edit_sexy);
        ((SexyView) mainView).setNeedDrawBeans(true);
        ((SexyView) mainView).setOriginalBitmap((Bitmap) getBitmapSource().getCurrentBitmap());
        ((SexyView) mainView).setImageBitmap(((Bitmap) getBitmapSource().getCurrentBitmap()).copy(Bitmap.Config.ARGB_8888, true), true);
        TalkingDataTracker.onEvent(getContext(), "SexyCli");
    }


    /**
     * Disables reset, confirm and compare together; onStatusChanged turns them back on.
     */
    private void resetControls() {
        setResetEnabled(false);
        setConfirmEnable(false);
        setCompareEnable(false);
    }

    @Override
    public void onAttach(EditSession session) {
        // Clears the progress and calls the view's destory.
        resetSeekBarAndView();
    }

    /**
     * 重置进度条和图片
     */
    private void resetSeekBarAndView() {
        seekBar.setProgress(0);
        ((SexyView) mainView).destory();
    }

    public SexyView createSexyView() {
        SexyView sexyView = new SexyView(getContext());
        sexyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return sexyView;
    }

    /**
     * 进度条View
     */
    @Override
    public View createSubView() {
        // Inflated with a null parent, so its layout params are set explicitly.
        View subView = LayoutInflater.from(getContext()).inflate(R.layout.sexy_seekbar, null);
        subView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return subView;
    }


    @Override
    public View createBottomView() {
        RelativeLayout.LayoutParams resetParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageView resetView = new ImageView(getContext());
        resetView.setImageResource(R.mipmap.taller_reset);

        resetParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        resetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The right margin comes from edit_other_view_botttom_magrin. The bottom margin is the sum
        // of both tab heights and edit_other_view_right_magrin, rounded.
        resetParams.setMargins(0, 0, (int) getContext().getResources().getDimension(R.dimen.edit_other_view_botttom_magrin), Math.round(getDefaultTabHeight() + getLargeTabHeight() + getContext().getResources().getDimension(R.dimen.edit_other_view_right_magrin)));
        // Square button, default_button_size on each side.
        resetParams.height = (int) getContext().getResources().getDimension(R.dimen.default_button_size);
        resetParams.width = (int) getContext().getResources().getDimension(R.dimen.default_button_size);


        resetView.setScaleType(ImageView.ScaleType.CENTER);
        resetView.setLayoutParams(resetParams);
        // onClick recognizes this button by comparing the clicked view with bottomView.
        resetView.setOnClickListener(this);

        return resetView;
    }

    @Override
    public boolean isAvailable() {
        // Writes the view's current result back, records the progress value, switches to the
        // default function and sets the global loading flag, then returns false.
        updateSrcBitmap(((SexyView) mainView).getSrcBitmap());
        TalkingDataTracker.onEventWithLabel(getContext(), "SexyUsed", "" + seekBar.getProgress());
        enterDefaultFunction();
        StoragePaths.loading = true;
        return false;
    }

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

    @Override
    public void onActiveChanged(boolean isActive) {
        // While comparing, the view shows the original and the seekbar is disabled so it can't
        // change the effect.
        if (isActive) {
            ((SexyView) mainView).showOriginalBitmap();
        } else {
            ((SexyView) mainView).showEffect();
        }
        seekBar.setEnabled(!isActive);
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public void setFilter(GPUImageFilter localFilter) {
        super.setFilter(localFilter);
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        return false;
    }

    @Override
    public boolean loadsOnEnter() {
        return false;
    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        return false;
    }

    @Override
    public float getDefaultTabHeight() {
        // Also used for the reset button's bottom margin in createBottomView.
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        ((SexyView) mainView).setProgress(progress);

    }

    /**
     * The circle is hidden while dragging; onStopTrackingTouch shows it again and applies the
     * effect.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        ((SexyView) mainView).setCircleVisiable(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        ((SexyView) mainView).setCircleVisiable(true);
        ((SexyView) mainView).doBreast();

    }

    @Override
    public void onClick(View v) {
        // Reset restores the view, zeroes the progress and disables the buttons again.
        if (v == bottomView) {
            // 重置
            ((SexyView) mainView).reset();
            seekBar.setProgress(0);
            resetControls();
        }
    }


    private void setResetEnabled(boolean isEnable) {
        bottomView.setEnabled(isEnable);
        // A disabled button is drawn at 60% alpha.
        bottomView.setAlpha(isEnable ? 1f : 0.6f);
    }
}
