/*
 * Lets the user turn the edited picture by quarter turns and mirror it, previewing each change and
 * writing it back to the source on confirm. Taps accumulate in one matrix. After each tap the
 * preview is rebuilt from the current source bitmap through the whole matrix, and confirm is
 * enabled only while the matrix is not identity. Leaving through isAvailable replaces the source
 * with the preview, and activation resets the matrix so each visit starts fresh.
 */
package com.miritix.camera.android.edit.rotate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;

/**
 * Rotate (function 8): turn the picture left or right by 90 degrees and flip it horizontally or
 * vertically; confirm bakes the turns into the source bitmap.
 */
public class RotateController extends BaseEditController<ImageView, View, View> implements View.OnClickListener {

    /**
     * Post-concatenated, so later taps apply after earlier ones: rotate right then flip horizontal
     * differs from the reverse order.
     */
    private final Matrix matrix = new Matrix();
    private Bitmap preview;

    @Override
    protected void onActivate(EditSession session, boolean first) {
        if (first) {
            subView.findViewById(R.id.rotate_left).setOnClickListener(this);
            subView.findViewById(R.id.rotate_right).setOnClickListener(this);
            subView.findViewById(R.id.flip_horizontal).setOnClickListener(this);
            subView.findViewById(R.id.flip_vertical).setOnClickListener(this);
        }
        // Without this reset, turns already baked into the source on a previous confirm would be
        // applied a second time.
        matrix.reset();
        updatePreview();
        setBottomBarName(R.string.edit_rotation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rotate_left) {
            matrix.postRotate(-90);
        } else if (id == R.id.rotate_right) {
            matrix.postRotate(90);
        } else if (id == R.id.flip_horizontal) {
            matrix.postScale(-1, 1);
        } else if (id == R.id.flip_vertical) {
            matrix.postScale(1, -1);
        }
        updatePreview();
    }

    private void updatePreview() {
        // Building from the source each time, never from the last preview, keeps repeated taps
        // from stacking resampling; no preview means nothing to confirm.
        preview = matrix.isIdentity() ? null : apply(bitmapSource.getCurrentBitmap(), matrix);
        mainView.setImageBitmap(preview == null ? bitmapSource.getCurrentBitmap() : preview);
        setConfirmEnable(preview != null);
    }

    public static Bitmap apply(Bitmap source, Matrix matrix) {
        // Uses filtering; a quarter turn swaps the sides, so a 4000x3000 source becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onAttach(EditSession session) {
        // Clears the shown bitmap and any unconfirmed preview before the controller is shown.
        mainView.setImageBitmap(null);
        preview = null;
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
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rotate_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(R.dimen.edit_default_tab_Height)));
        return view;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Only a pending preview is written back and counted; either way the editor returns to its
        // default function.
        if (preview != null) {
            updateSrcBitmap(preview);
            TalkingDataTracker.onEvent(getContext(), "RotateUsed");
        }
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean canApply() {
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean hasBottomBar() {
        return canApply();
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
