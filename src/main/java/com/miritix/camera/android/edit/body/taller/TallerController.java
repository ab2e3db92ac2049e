/*
 * Previews and applies a leg-stretch effect. The slider is read only when the finger lifts;
 * stretch then builds a new, taller bitmap from the session's current bitmap, and showResult
 * displays it and keeps it in result. Confirm writes result back as the new source. A null result,
 * as at progress 0, shows the unchanged current bitmap and keeps confirm and compare off. Compare
 * switches between the current bitmap and result.
 */
package com.miritix.camera.android.edit.body.taller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.ui.NumberSeekBar;

/**
 * Taller (function 26): the lower half of the picture (the legs) is stretched downwards, by up to
 * 30% at slider 100; the picture grows by that much.
 */
public class TallerController extends BaseEditController<ImageView, View, View> {

    /**
     * Looked up on first activation only.
     */
    private NumberSeekBar seekBar;
    /**
     * The stretched bitmap waiting to be applied; null means there is nothing to apply.
     */
    private Bitmap result;

    @Override
    protected void onActivate(EditSession session, boolean first) {
        if (first) {
            seekBar = (NumberSeekBar) subView.findViewById(R.id.number_seekbar);
            seekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // The stretch runs once on release rather than on every progress step, so one
                    // full bitmap is allocated per drag.
                    showResult(stretch(bitmapSource.getCurrentBitmap(), seekBar.getProgress()));
                }
            });
        }
        // Every activation starts from progress 0 and the unchanged picture.
        seekBar.setProgress(0);
        showResult(null);
        setBottomBarName(R.string.edit_taller);
        TalkingDataTracker.onEvent(getContext(), "TallerCli");
    }

    private void showResult(Bitmap bitmap) {
        result = bitmap;
        // With no result the view falls back to the session's current bitmap.
        mainView.setImageBitmap(bitmap == null ? bitmapSource.getCurrentBitmap() : bitmap);
        // Confirm and compare are enabled only while a stretched result exists.
        setConfirmEnable(bitmap != null);
        setCompareEnable(bitmap != null);
    }

    /**
     * Null for progress 0. Rows above the middle are kept; rows below are scaled to
     * (1 + 0.3 * progress / 100) times their height.
     */
    public static Bitmap stretch(Bitmap source, int progress) {
        // Progress 0 or below gives null, which showResult treats as no change.
        if (progress <= 0) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division puts any odd row in the lower part: height 1001 keeps 500 rows and
        // stretches 501.
        int top = height / 2;
        // Height 1000 at progress 100 gives round(500 × 1.3) = 650 rows, so the new picture is
        // 1150 tall; progress 50 gives 575 rows and 1075 in total.
        int stretched = Math.round((height - top) * (1 + 0.3f * progress / 100f));
        Bitmap bitmap = Bitmap.createBitmap(width, top + stretched, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The upper half is copied pixel for pixel.
        canvas.drawBitmap(source, new Rect(0, 0, width, top), new Rect(0, 0, width, top), null);
        // The lower half is scaled vertically only, into the taller destination rectangle; the
        // width stays the same.
        canvas.drawBitmap(source, new Rect(0, top, width, height), new Rect(0, top, width, top + stretched), null);
        return bitmap;
    }

    @Override
    protected void onAttach(EditSession session) {
        // Attaching clears the view and discards any pending result.
        mainView.setImageBitmap(null);
        result = null;
    }

    @Override
    public ImageView createMainView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createSubView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.taller_seekbar, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // The source is replaced only when a stretch exists, and the analytics label is the slider
        // progress.
        if (result != null) {
            updateSrcBitmap(result);
            TalkingDataTracker.onEventWithLabel(getContext(), "TallerUsed", "" + seekBar.getProgress());
        }
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean canApply() {
        // Returns to the default function without writing result back.
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean hasBottomBar() {
        return canApply();
    }

    @Override
    public void onActiveChanged(boolean active) {
        // While compare is held, or when there is no result, the current bitmap is shown;
        // otherwise the stretched one.
        mainView.setImageBitmap(active || result == null ? bitmapSource.getCurrentBitmap() : result);
    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        return false;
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
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public void release() {
    }
}
