/*
 * Runs the mosaic editing tool: a full-size MosaicImageView holds the image and does the painting,
 * while an inflated panel offers a horizontal list of mosaic types, an eraser toggle and a
 * stroke-size seek bar. The panel fields stay null until onActivate runs with isDefaultTab true,
 * so onAttach, onClick and onTypeSelected need that call first. After it, the view's operation
 * listener keeps undo, redo, compare and confirm in step with the view. isAvailable writes the
 * view's combined bitmap back, whereas canApply only logs and returns to the default function.
 */
package com.miritix.camera.android.edit.mosaic;

import android.content.Intent;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.mosaic.adapter.MosaicTypeAdapter;
import com.miritix.camera.android.edit.mosaic.model.MosaicStyle;
import com.miritix.camera.android.edit.mosaic.model.MosaicType;
import com.miritix.camera.android.edit.mosaic.listener.MosaicOperationListener;
import com.miritix.camera.android.edit.mosaic.view.MosaicImageView;
import com.miritix.camera.android.ui.CheckableImageView;

/**
 * 马赛克编辑，核心逻辑在MosaicImageView中实现。
 */
public class MosaicEditFragment extends BaseEditController implements View.OnClickListener, MosaicTypeAdapter.OnTypeSelectedListener {
    private RecyclerView typeList;

    private AppCompatSeekBar intensitySeekBar;
    private MosaicTypeAdapter adapter;
    private CheckableImageView eraserButton;
    private MosaicType eraserType;
    /**
     * Mirrors the seek bar's progress and is read only for the analytics label in isAvailable; 25
     * matches the progress set in onActivate and onAttach.
     */
    private int strokeSize = 25;

    @Override
    public View createMainView() {
        return createMosaicImageView();
    }

    @Override
    public View createSubView() {
        // Inflated with a null parent, so the layout root's own params are dropped; the next line
        // supplies full width and wrap-content height instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mosaic_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    /**
     * Delegates to canApply, so each call also logs that event and switches to the default
     * function.
     */
    @Override
    public boolean hasBottomBar() {
        return canApply();
    }

    @Override
    public boolean isBottomBarVisible() {
        return true;
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public boolean needsTabBar() {
        return true;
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
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    protected void onActivate(EditSession editSession, boolean isDefaultTab) {
        if (isDefaultTab) {
            intensitySeekBar = subView.findViewById(R.id.mosaic_intensity_seekbar);
            typeList = subView.findViewById(R.id.mosaic_list);
            eraserButton = (CheckableImageView) subView.findViewById(R.id.mosair_eraser);
            eraserButton.setOnClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            typeList.setLayoutManager(layoutManager);
            adapter = new MosaicTypeAdapter(getContext());
            adapter.setTypeListener(this);
            typeList.setAdapter(adapter);

            // Set before the seek listener is attached, so no callback fires here: strokeSize
            // keeps its initial 25 and the view is not sent a stroke size.
            intensitySeekBar.setProgress(25);
            ((MosaicImageView) mainView).setOperationListener(new MosaicOperationListener() {
                // Called by the view after an edit; compare and confirm are enabled only while
                // isChanged() is true.
                @Override
                public void onOperationChanged() {
                    setUndoEnable(((MosaicImageView) mainView).canUndo());
                    setRedoEnable(((MosaicImageView) mainView).canRedo());
                    setCompareEnable(((MosaicImageView) mainView).isChanged());
                    setConfirmEnable(((MosaicImageView) mainView).isChanged());
                }
            });

            intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    strokeSize = progress;
                    ((MosaicImageView) mainView).setStrokeSize(progress, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ((MosaicImageView) mainView).setStrokeSize(0, false);
                }
            });
        }
        // Runs on every activation before the bitmap is loaded, so all buttons stay off until the
        // view reports an operation.
        disableActions();
        ((MosaicImageView) mainView).setImageBitmap(bitmapSource.getCurrentBitmap(), true);
        setBottomBarName(R.string.edit_mosaic);
        TalkingDataTracker.onEvent(getContext(), "MosaicCli");
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Confirm is blocked while the original is shown and restored from isChanged() on release,
        // so nothing is confirmed mid-comparison.
        if (active) {
            setConfirmEnable(false);
            ((MosaicImageView) mainView).showOriginalBitmap(active);  //按下显示原图
        } else {
            setConfirmEnable(((MosaicImageView) mainView).isChanged());
            ((MosaicImageView) mainView).showEffect(active);  //松开显示特效
        }
    }

    /**
     * Performs the undo on the view and always answers true; the redo counterpart below returns
     * the base class's answer instead.
     */
    @Override
    public boolean canUndo2() {
        ((MosaicImageView) mainView).undo();
        return true;
    }

    @Override
    public boolean canRedo2() {
        ((MosaicImageView) mainView).redo();
        return super.canRedo2();
    }

    /**
     * Returns the panel to its starting state: eraser off, no list highlight, view cleared.
     * Setting progress 25 fires the seek listener only if the bar held another value, which then
     * also resets strokeSize and the view's stroke size.
     */
    @Override
    protected void onAttach(EditSession editSession) {
        eraserButton.setChecked(false);
        intensitySeekBar.setProgress(25);
        adapter.setSelectedIndex(-1);
        ((MosaicImageView) mainView).reset();
    }

    /**
     * Acts as confirm: with a mosaic name N and strokeSize 40 the event label is "N--大小：40"; the
     * combined bitmap then replaces the source and the tool returns to the default function.
     */
    @Override
    public boolean isAvailable() {
        if (((MosaicImageView) mainView).getMosaicName() != null) {
            TalkingDataTracker.onEventWithLabel(getContext(), "MosaicSaveCli", ((MosaicImageView) mainView).getMosaicName() + "--" + "大小：" + strokeSize);
        }
        updateSrcBitmap(((MosaicImageView) mainView).getCombinedBitmap());
        enterDefaultFunction();
        return true;
    }


    /**
     * Leaves the source bitmap untouched: it only logs and returns to the default function, always
     * answering true.
     */
    @Override
    public boolean canApply() {
        TalkingDataTracker.onEvent(getContext(), "MosaicCannelCli");
        enterDefaultFunction();
        return true;
    }

    public MosaicImageView createMosaicImageView() {
        MosaicImageView view = new MosaicImageView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void disableActions() {
        setUndoEnable(false);
        setRedoEnable(false);
        setCompareEnable(false);
        setConfirmEnable(false);
    }

    @Override
    public void onTypeSelected(MosaicType type, int position) {
        // 选中非橡皮类型时，橡皮图标取消选中
        ((MosaicImageView) mainView).setMosaicType(type);
        eraserButton.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mosair_eraser) {
            TalkingDataTracker.onEvent(getContext(), "EraserCli");
            // Clears the list highlight while erasing; the eraser type uses style ERASER with both
            // drawable arguments 0 and is built once, then reused.
            adapter.setSelectedIndex(-1);
            if (eraserType == null) {
                eraserType = new MosaicType("eraser", MosaicStyle.ERASER, 0, 0);
            }
            ((MosaicImageView) mainView).setMosaicType(eraserType);
        }
    }

    @Override
    public void release() {

    }
}
