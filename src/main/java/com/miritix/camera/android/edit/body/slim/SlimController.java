/*
 * Connects a SlimView, which holds the editable picture, to a brush-size slider and a help dialog
 * inside the edit framework. Each activation gives the view the session's current bitmap as its
 * original plus a mutable copy to paint on, and resets the brush size to 30. The controller
 * registers itself as the view's OperationListener, so onOperationFinished runs after the view's
 * operations and on activation to sync the undo, redo, confirm and compare buttons. Confirm writes
 * the view's source bitmap back to the session, and undo, redo and compare are passed on to the
 * view.
 */
package com.miritix.camera.android.edit.body.slim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.body.renderscript.OperationListener;
import com.miritix.camera.android.edit.body.slim.view.SlimView;
import com.miritix.camera.android.edit.photo.GifGuideDialog;
import com.miritix.camera.android.edit.ui.NumberSeekBar;

/**
 * Slim (function 24): drag on the picture to push it in (SlimView, up to four undo steps); the
 * slider sets the brush size.
 */
public class SlimController extends BaseEditController<SlimView, View, View> implements OperationListener {

    /**
     * Looked up from subView on first activation only, so it is null until then.
     */
    private NumberSeekBar seekBar;
    /**
     * Built on the first help tap and reused for later taps.
     */
    private GifGuideDialog guideDialog;

    @Override
    protected void onActivate(EditSession session, boolean first) {
        // Wiring happens only when first is true, so listeners are not attached again on later
        // activations.
        if (first) {
            seekBar = (NumberSeekBar) subView.findViewById(R.id.number_seekbar);
            seekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Slider progress goes straight to the view's brush size, and fromUser is not
                    // checked.
                    mainView.setProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            subView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guideDialog == null) {
                        // The dialog gets its animation and texts once, when it is created.
                        guideDialog = new GifGuideDialog(getContext());
                        guideDialog.update(R.raw.slim, getContext().getString(R.string.slim_guide_title),
                                getContext().getString(R.string.slim_guide_content),
                                getContext().getString(R.string.slim_guide_botton));
                    }
                    guideDialog.show();
                }
            });
            // Lets the view report back after its operations so the toolbar buttons follow its
            // undo and redo lists.
            mainView.setOperationListener(this);
        }
        Bitmap bitmap = bitmapSource.getCurrentBitmap();
        // The view keeps the unedited bitmap for compare and paints on a new mutable ARGB_8888
        // copy, so strokes never touch the session's current bitmap.
        mainView.setOriginalBitmap(bitmap);
        mainView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true), true);
        // The slider and the view are both set to 30, so the shown size and the brush size agree
        // whether or not the slider's listener fires.
        seekBar.setProgress(30);
        mainView.setProgress(30);
        setBottomBarName(R.string.edit_slim);
        // Syncs the buttons with the fresh view: confirm and compare stay off until the view
        // reports a change.
        onOperationFinished();
        TalkingDataTracker.onEvent(getContext(), "SlimCli");
    }

    @Override
    protected void onAttach(EditSession session) {
        mainView.cancel();
    }

    @Override
    public void onOperationFinished() {
        setUndoEnable(mainView.isUndoListNotEmpty());
        setRedoEnable(mainView.isRedoListNotEmpty());
        // Confirm and compare both follow isChanged, so they are enabled and disabled together.
        setConfirmEnable(mainView.isChanged());
        setCompareEnable(mainView.isChanged());
    }

    @Override
    public SlimView createMainView() {
        SlimView view = new SlimView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createSubView() {
        // Inflated without a parent, so the layout params are set explicitly next.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slim_seekbar, null);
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
        // Confirm path: the view's source bitmap replaces the session's source before the
        // controller returns to the default function.
        updateSrcBitmap(mainView.getSrcBitmap());
        TalkingDataTracker.onEvent(getContext(), "SlimUsed");
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean canApply() {
        // Returns to the default function without calling updateSrcBitmap, so the view's edits are
        // not written back.
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean hasBottomBar() {
        return canApply();
    }

    @Override
    public boolean canUndo2() {
        // Performs the view's undo itself and always reports true.
        mainView.undo();
        return true;
    }

    @Override
    public boolean canRedo2() {
        mainView.redo();
        return true;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Active means compare is pressed, which shows the unedited picture; releasing it shows
        // the effect again.
        if (active) {
            mainView.showOriginalBitmap();
        } else {
            mainView.showEffect();
        }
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
    public boolean isBottomBarVisible() {
        return true;
    }

    @Override
    public boolean needsFilterPreview() {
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
