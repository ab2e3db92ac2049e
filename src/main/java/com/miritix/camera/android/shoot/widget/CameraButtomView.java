/*
 * Bottom bar of the shoot screen: LIVE, photo and video mode labels, filter, paster and beauty
 * icons, and delete and finish buttons for a recording. Mode taps update cameraMode, recolour the
 * labels through changeMode and notify the listener. Delete and finish taps go straight to the
 * listener. Recording, paused and default states switch which controls are visible. On short
 * screens the three icons are raised to sit in the space below a 4:3 preview.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.shoot.storage.CameraMode;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.util.DensityUtil;

/**
 * 拍摄页面的底部栏
 */
public class CameraButtomView extends FrameLayout implements View.OnClickListener {

    TextView liveModeText;
    TextView photoModeText;
    TextView videoModeText;

    public ImageView videoRecordDeleteOneIv;
    ImageView videoRecordSuccessIv;

    ImageView filterIv, pasterIv,beautyIv;

    private Context context;

    private RecordActionListener itemClickListener;

    /**
     * Mode taps and setCameraMode change this value, and changeMode colours the labels from it.
     */
    CameraMode cameraMode = CameraMode.PHOTO;

    boolean needResetMargin  = false;//是否需要重置margin
    /**
     * Pixel height left below a 4:3 preview: screen height minus width times 4/3.
     */
    private int marginReset;//间隙

    /**
     * When set, a tap on the video label shows a toast instead of switching mode.
     */
    boolean cameraPermissionFailed = false;
    /**
     * Preference value read in the constructor and again on each click. In photo and video modes,
     * 0 makes the inactive labels white.
     */
    private int previewType;
    public CameraButtomView(@NonNull Context context) {
        this(context, null);
    }

    public CameraButtomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraButtomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.camera_buttom_layout, this);

        this.context = context;

        initViews();
        this.previewType = PrefsUtil.getInt(context, "camera_preview_type", 0);

    }

    private void initViews() {
        liveModeText = findViewById(R.id.take_live_mode);
        photoModeText = findViewById(R.id.take_photo_mode);
        videoModeText = findViewById(R.id.take_video_mode);

        videoRecordDeleteOneIv = findViewById(R.id.video_record_delete_one_iv);
        videoRecordSuccessIv = findViewById(R.id.video_record_success_iv);
        filterIv = findViewById(R.id.camera_filter_iv);
        pasterIv = findViewById(R.id.camera_paster_iv);
        beautyIv = findViewById(R.id.camera_beauty_iv);

        int needMargin = DensityUtil.dpToPx(context,152.0f);
        // Integer maths on the screen snapshot: 1080 by 1920 leaves 1920 - 1440 = 480 px.
        marginReset = StoragePaths.screenHeight  - (StoragePaths.screenWidth * 4 / 3);
        // Adjusts only when the free height is below 152dp; at 3 px per dp that is 456 px, so 480
        // px free keeps the layout's margins.
        if(needMargin > marginReset){
            adjustBottomMargins();
            needResetMargin  = true;
        }


        liveModeText.setOnClickListener(this);
        photoModeText.setOnClickListener(this);
        videoModeText.setOnClickListener(this);
        videoRecordDeleteOneIv.setOnClickListener(this);
        videoRecordSuccessIv.setOnClickListener(this);
    }

    private void adjustBottomMargins() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) beautyIv.getLayoutParams();
        // Places each icon 90dp above the bottom of the free space: with 360 px free at 3 px per
        // dp, the margin is 360 - 270 = 90 px.
        layoutParams.bottomMargin = marginReset - DensityUtil.dpToPx(context,90.0f);
        beautyIv.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) filterIv.getLayoutParams();
        layoutParams.bottomMargin = marginReset - DensityUtil.dpToPx(context,90.0f);
        filterIv.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) pasterIv.getLayoutParams();
        layoutParams.bottomMargin = marginReset - DensityUtil.dpToPx(context,90.0f);
        pasterIv.setLayoutParams(layoutParams);
    }

    public boolean isReSetMagrin() {
        return needResetMargin;
    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, mode taps included, so the labels are not
        // recoloured either.
        if (itemClickListener == null) {
            return;
        }
        // Re-read so the colours follow a preview setting changed since construction.
        this.previewType = PrefsUtil.getInt(context, "camera_preview_type", 0);
        switch (v.getId()) {
            case R.id.take_live_mode://点击LIVE
                // Logged before the same-mode check, so repeated LIVE taps still count; the photo
                // event below is sent only on a real switch.
                TalkingDataTracker.onEvent(getContext(), "LivePageEnt");
                if(cameraMode == CameraMode.LIVE){
                    return;
                }
                cameraMode = CameraMode.LIVE;
                changeMode(previewType,R.id.take_live_mode);

                break;
            case R.id.take_photo_mode://点击PIC
                if(cameraMode == CameraMode.PHOTO){
                    return;
                }
                cameraMode = CameraMode.PHOTO;
                TalkingDataTracker.onEvent(getContext(), "PhotopageEnt");
                changeMode(previewType,R.id.take_photo_mode);

                break;
            case R.id.take_video_mode://点击VIDEO
                TalkingDataTracker.onEvent(getContext(), "VideoPageEnt");
                // The video event is logged even when the switch is refused.
                if(cameraPermissionFailed){
                    Toast.makeText(getContext(), getResources().getString(R.string.camera_permission_failed), Toast.LENGTH_SHORT).show();
                }else{
                    if(cameraMode == CameraMode.VIDEO){
                        return;
                    }
                    cameraMode = CameraMode.VIDEO;
                    changeMode(previewType,R.id.take_video_mode);
                }

                break;
            case R.id.video_record_success_iv://点击完成按钮
                itemClickListener.onRecordSuccess();
                break;
            case R.id.video_record_delete_one_iv://点击撤销按钮
                itemClickListener.onRecordDelete();
                break;
        }
    }

    /**
     * 录制时图标状态
     */
    public void recordingView() {
        // Hides every control, so nothing in the bar can be tapped while recording.
        photoModeText.setVisibility(GONE);
        videoModeText.setVisibility(GONE);
        liveModeText.setVisibility(GONE);
        filterIv.setVisibility(GONE);
        pasterIv.setVisibility(GONE);
        beautyIv.setVisibility(View.GONE);
        videoRecordDeleteOneIv.setVisibility(View.GONE);
        videoRecordSuccessIv.setVisibility(View.GONE);
    }

    /**
     * 暂停时图标状态
     */
    public void stopView() {
        Log.i("TAG","------暂停录制");

        // The mode labels stay hidden from recordingView; only the tools and the delete and finish
        // buttons come back.
        filterIv.setVisibility(VISIBLE);
        pasterIv.setVisibility(VISIBLE);
        beautyIv.setVisibility(View.VISIBLE);
        videoRecordDeleteOneIv.setVisibility(VISIBLE);
        videoRecordSuccessIv.setVisibility(VISIBLE);
    }

    /**
     * 设置是否展示LIVE/视频模式
     * @param hidden true为隐藏，false为显示
     */
    public void setPreviewMode(boolean hidden){
        if(hidden){
            // Photo stays visible either way.
            liveModeText.setVisibility(GONE);
            videoModeText.setVisibility(GONE);
        }else{
            liveModeText.setVisibility(VISIBLE);
            videoModeText.setVisibility(VISIBLE);
        }
    }

    /**
     * 恢复默认图标状态
     */
    public void restoreView() {
        // Delete and finish are hidden here; stopView is the only method that shows them.
        photoModeText.setVisibility(VISIBLE);
        videoModeText.setVisibility(VISIBLE);
        liveModeText.setVisibility(VISIBLE);

        filterIv.setVisibility(VISIBLE);
        pasterIv.setVisibility(VISIBLE);
        beautyIv.setVisibility(View.VISIBLE);
        videoRecordDeleteOneIv.setVisibility(GONE);
        videoRecordSuccessIv.setVisibility(GONE);
    }

    /**
     * 切换模式状态
     */
    public void changeMode(int previewType, int resID) {
        // Stores the passed value, which later clicks overwrite with the preference value.
        this.previewType = previewType;

        // The colours come from the stored cameraMode, not from resID, so callers set the mode
        // first, for example through setCameraMode.
        if (this.cameraMode == CameraMode.LIVE) {//live模式
            liveModeText.setTextColor(getResources().getColor(R.color.main_color));
            photoModeText.setTextColor(getResources().getColor(R.color.title_text_color));
            videoModeText.setTextColor(getResources().getColor(R.color.title_text_color));
        } else if (this.cameraMode == CameraMode.VIDEO) {//视频模式Video
            videoModeText.setTextColor(getResources().getColor(R.color.main_color));
            if(previewType == 0){
                //设置预览不同
                liveModeText.setTextColor(getResources().getColor(R.color.icon_white));
                photoModeText.setTextColor(getResources().getColor(R.color.icon_white));
            }else{
                liveModeText.setTextColor(getResources().getColor(R.color.title_text_color));
                photoModeText.setTextColor(getResources().getColor(R.color.title_text_color));
            }

        } else {//拍照模式photo
            photoModeText.setTextColor(getResources().getColor(R.color.main_color));
            if(previewType == 0){
                //设置预览不同
                liveModeText.setTextColor(getResources().getColor(R.color.icon_white));
                videoModeText.setTextColor(getResources().getColor(R.color.icon_white));
            }else{
                liveModeText.setTextColor(getResources().getColor(R.color.title_text_color));
                videoModeText.setTextColor(getResources().getColor(R.color.title_text_color));
            }

        }
        // Passing -1 as resID recolours the labels without notifying the listener.
        if (itemClickListener != null && resID != -1) {
            itemClickListener.onModeChanged(this.cameraMode,resID);
        }
    }


    /**
     * 设置拍摄模式及相机权限是否获取失败
     */
    public void setCameraMode(CameraMode mode,boolean isFailed) {
        // Neither value recolours anything; call changeMode to update the labels.
        this.cameraPermissionFailed = isFailed;
        this.cameraMode = mode;
    }

    public void setOnItemClickListener(RecordActionListener listener) {
        itemClickListener = listener;
    }

    /**
     * Callbacks for the host: onModeChanged gets the new mode and the tapped label id, or whatever
     * id was passed to changeMode.
     */
    public interface RecordActionListener {
        void onModeChanged(CameraMode mode,int resID);

        void onRecordDelete();

        void onRecordSuccess();


    }

}
