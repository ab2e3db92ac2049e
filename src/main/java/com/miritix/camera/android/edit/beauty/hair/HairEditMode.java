/*
 * Lets the user recolor hair in a photo, with an automatic mode and a manual brush/eraser mode.
 * The first onActivate finds the views in the main and sub views and wires the seek bar, buttons
 * and color list to this controller. Each activation then hands the current bitmap to HairView and
 * shows a loading overlay. The seek bar sets the color intensity, the color list picks a color,
 * and modeImage's selected state records whether manual painting is on. isAvailable writes
 * HairView's result back as the source bitmap, canApply leaves without writing it, and onAttach
 * resets HairView.
 */
package com.miritix.camera.android.edit.beauty.hair;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.beauty.hair.adapter.HairListAdapter;
import com.miritix.camera.android.edit.beauty.hair.callback.HairSelectListener;
import com.miritix.camera.android.edit.beauty.hair.callback.StrokeChangeListener;
import com.miritix.camera.android.edit.beauty.hair.color.HairItem;
import com.miritix.camera.android.edit.beauty.hair.color.HairPresets;
import com.miritix.camera.android.edit.beauty.hair.view.HairView;
import com.miritix.camera.android.ui.CheckableImageView;

/**
 * 染发Mode
 */

public class HairEditMode extends BaseEditController<View,View,View> implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
    /**
     * Built once, when the class loads, by appending "autohair" to StoragePaths.appStoragePath.
     */
    public final static String autoHairPath = StoragePaths.appStoragePath + "autohair";

    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private View loadingLayout;
    private View autoHairLayout;
    private View normalHairLayout;

    private ImageView modeImage;//展示   手动 自动 切换按钮
    private CheckableImageView brushButton,eraserButton;
    private AppCompatSeekBar intensitySeekBar;

    private RecyclerView colorList;
    private HairListAdapter colorAdapter;
    /**
     * Last progress received from intensitySeekBar; it is only reported with the "HairUsed" event
     * when the result is committed.
     */
    private int intensity;
    private HairView hairView;

    @Override
    public void onActivate(EditSession session, boolean isFirstTime) {
        if (isFirstTime){//第一次Enter，初始化参数
            // These lookups and listener setups run only on the first activation; later
            // activations reuse the same fields and listeners.
            hairView = (HairView) mainView.findViewById(R.id.hair_view);

            loadingLayout = mainView.findViewById(R.id.loading_layout);
            loadingImage = (ImageView) mainView.findViewById(R.id.loading_img);

            autoHairLayout = subView.findViewById(R.id.auto_hair_layout);
            normalHairLayout = subView.findViewById(R.id.normal_hair_layout);

            modeImage = (ImageView) subView.findViewById(R.id.hair_mode_img);

            intensitySeekBar = (AppCompatSeekBar) subView.findViewById(R.id.hair_Intensity_seekbar);
            colorList = (RecyclerView) subView.findViewById(R.id.hair_list);

            intensitySeekBar.setOnSeekBarChangeListener(this);
            modeImage.setOnClickListener(this);

            brushButton = (CheckableImageView) subView.findViewById(R.id.brush);
            eraserButton = (CheckableImageView) subView.findViewById(R.id.eraser);

            brushButton.setOnClickListener(this);
            eraserButton.setOnClickListener(this);

            // onClick has no case for this view, so a click on the loading overlay does nothing,
            // but the overlay still takes the touch instead of the views beneath it.
            loadingLayout.setOnClickListener(this);

            colorAdapter = new HairListAdapter(getContext(), HairPresets.getHairItems());
            colorAdapter.setListener(colorCallback);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mLayoutManager.setReverseLayout(false);

            colorList.setLayoutManager(mLayoutManager);
            colorList.setAdapter(colorAdapter);

            hairView.setOutListner(this);

            // Enables undo when HairView reports strokes to undo, and redo when it reports strokes
            // to redo, for example (2, 0) gives undo on and redo off.
            hairView.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int undoSize, int redoSize) {
                    setUndoEnable(undoSize != 0);
                    setRedoEnable(redoSize != 0);
                }
            });

        }

        // onProgressChanged does not check fromUser, so when this reset changes the value it also
        // calls resetAlphaMatrix(0) and sets intensity to 0.
        intensitySeekBar.setProgress(0);
        if (!isFirstTime){
            // Only needed on later activations, because onAttach's resetSelection may have changed
            // the selection after the adapter last drew its items.
            colorAdapter.notifyDataSetChanged();
        }

        setCompareEnable(true);
        setConfirmEnable(true);

        // HairView gets the current bitmap before the loading overlay appears, so it is the image
        // the overlay covers.
        hairView.intAutoHairBitmap(getBitmapSource().getCurrentBitmap());

        showLoading2();

        setBottomBarName(R.string.edit_female_hair);
        TalkingDataTracker.onEvent(getContext(), "HairCli");
    }

    /**
     * The cast works only if R.drawable.loading_animation is an animation-list; each call replaces
     * loadingAnimation with the drawable just set.
     */
    private void showLoading2() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.loading_animation);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
    }

    /**
     * 隐藏loading动画
     */
    public void hideLoading() {
        // loadingAnimation stays null until showLoading2 has run once, so this check lets
        // hideLoading be called before any loading was shown.
        if (loadingAnimation != null){
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void release() {

    }

    @Override
    public void onAttach(EditSession session) {
        // Clears all hair edits each time this controller is attached.
        resetHair();
    }

    /**
     * 涂成最初状态
     */
    private void resetHair() {
        // colorList and colorAdapter are set only by the first onActivate, so these checks cover
        // an attach that comes before any activation.
        if (colorList != null){
            colorList.scrollToPosition(0);
        }
        if (colorAdapter != null){
            colorAdapter.resetSelection();
        }
        // reset runs before onDestroy, so HairView is put back to its first state before it is
        // torn down.
        hairView.reset();
        hairView.onDestroy();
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
        return false;
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public boolean isBottomBarVisible() {
        return true;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public View createMainView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hair_content_layout,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createSubView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hair_operation_layout,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * In manual mode this only goes back to auto mode, clears the painted path and returns true.
     * In auto mode it commits HairView's result, logs the selected color position and intensity,
     * leaves the function and returns false.
     */
    @Override
    public boolean isAvailable() {
        if (modeImage.isSelected()){
            modeImage.setSelected(false);
            autoHairLayout.setVisibility(View.VISIBLE);
            normalHairLayout.setVisibility(View.GONE);
            // Selection was cleared on the line above, so this always sets the auto icon.
            modeImage.setImageResource(modeImage.isSelected() ? R.mipmap.hair_normal : R.mipmap.hair_auto);
            hairView.resetPath();
            hairView.setPantingEnable(false);
            resetUndoRedo();
            return true;
        }else {
            // updateSrcBitmap receives the bitmap from getApplyBitmap, and that becomes the edited
            // image.
            updateSrcBitmap(hairView.getApplyBitmap());
            TalkingDataTracker.onEventWithValue(getContext(), "HairUsed",
                    "" + colorAdapter.getSelectedPosition(), "" + intensity);
            enterDefaultFunction();
        }
        return false;
    }

    /**
     * Has the same manual-mode branch as isAvailable but calls resetState(false) on HairView. In
     * auto mode it leaves without calling updateSrcBitmap, so the edit is dropped.
     */
    @Override
    public boolean canApply() {
        if (modeImage.isSelected()){
            modeImage.setSelected(false);
            autoHairLayout.setVisibility(View.VISIBLE);
            normalHairLayout.setVisibility(View.GONE);
            modeImage.setImageResource(modeImage.isSelected() ? R.mipmap.hair_normal : R.mipmap.hair_auto);
            hairView.resetState(false);
            hairView.setPantingEnable(false);
            resetUndoRedo();
            return true;
        }else {
            enterDefaultFunction();
        }
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        return false;
    }

    @Override
    public boolean hasBottomBar() {
        // Leaves the current function as a side effect every time it is asked, then returns true.
        enterDefaultFunction();
        return true;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // While compare is active the untouched bitmap is shown; once it ends, the recolored
        // effect comes back.
        if (active) {
            hairView.showOriginalBitmap();
        } else {
            hairView.showEffect();
        }
    }

    @Override
    public boolean loadsOnEnter() {
        return false;
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    /**
     * Performs the undo on HairView and always returns true.
     */
    @Override
    public boolean canUndo2() {
        hairView.undo();
        return true;
    }

    /**
     * Performs the redo on HairView, then returns the base class result.
     */
    @Override
    public boolean canRedo2() {
        hairView.redo();
        return super.canRedo2();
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
        // Updates on every change, whether from the user or from setProgress.
        intensity = progress;
        hairView.resetAlphaMatrix(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void resetUndoRedo() {
        setUndoEnable(false);
        setRedoEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hair_mode_img:
                // Selected means manual mode. Selecting shows the manual layout and enables
                // painting, and clearing does the reverse, for example one tap from auto gives
                // selected, the normal icon and painting on.
                modeImage.setSelected(!modeImage.isSelected());
                modeImage.setImageResource(modeImage.isSelected() ? R.mipmap.hair_normal : R.mipmap.hair_auto);
                normalHairLayout.setVisibility(modeImage.isSelected() ? View.VISIBLE : View.GONE);
                autoHairLayout.setVisibility(!modeImage.isSelected() ? View.VISIBLE : View.GONE);
                hairView.setPantingEnable(modeImage.isSelected());
                // Every mode switch puts the tool back on the brush.
                brushButton.setChecked(true);
                eraserButton.setChecked(false);
                hairView.switchToDraw();
                TalkingDataTracker.onEventWithLabel(getContext(),"HairMoreCli",modeImage.isSelected() ? "normal" : "auto");
                break;
            case R.id.brush:
                brushButton.setChecked(true);
                eraserButton.setChecked(false);
                hairView.switchToDraw();
                TalkingDataTracker.onEvent(getContext(), "HairPencilCli");
                break;
            case R.id.eraser:
                brushButton.setChecked(false);
                eraserButton.setChecked(true);
                hairView.switchToErase();
                TalkingDataTracker.onEvent(getContext(), "HairEraserCli");
                break;
            default:
                break;
        }

    }

    /**
     * A null item means no color is selected. Compare and confirm are then disabled and the
     * original bitmap is shown.
     */
    private HairSelectListener colorCallback = new HairSelectListener() {
        @Override
        public void onHairSelected(HairItem hair) {
            setCompareEnable(hair != null);
            setConfirmEnable(hair != null);
            if (hair == null) {
                hairView.showOriginalBitmap();
            } else {
                // Resets intensity before the new color is applied, so a new color starts at zero
                // intensity.
                intensitySeekBar.setProgress(0);
                hairView.changeColor(hair.getColor());
            }
        }
    };
}
