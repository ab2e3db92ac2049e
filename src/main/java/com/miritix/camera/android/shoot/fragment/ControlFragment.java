/*
 * Runs the camera capture screen in three capture modes (photo, segmented video and short live
 * clips) on top of a CustomPreview. It wires the setting icons, the beauty, filter and sticker
 * panels and the record button to that preview, and keeps the mode, aspect-ratio cycle and toggles
 * in fields that PrefsUtil persists. A tap goes through onClick or dismissPanels to onRecordClick,
 * which takes a photo (at once or after a handler countdown) or starts or stops a video segment;
 * results come back through onPictureTaken and the VideoRecordListener callbacks. Finished
 * recordings are routed through the MyHandler message queue, and markSelected/markUnselected start
 * and release the camera as the host pager changes page.
 */
package com.miritix.camera.android.shoot.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.filter.renderer.FilterFrameListener;
import com.miritix.camera.android.filter.renderer.VideoRecordListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.LiveActivity;
import com.miritix.camera.android.shoot.PreviewActivity;
import com.miritix.camera.android.shoot.fileuri.AnimUtil;
import com.miritix.camera.android.shoot.fileuri.PasterViewUtils;
import com.miritix.camera.android.shoot.fileuri.PermissionChecker;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.shoot.fileuri.VideoConcat;
import com.miritix.camera.android.shoot.storage.CameraMode;
import com.miritix.camera.android.shoot.storage.PhotoCallback;
import com.miritix.camera.android.shoot.storage.RecordStatus;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.shoot.widget.BeautyControlView;
import com.miritix.camera.android.shoot.widget.CameraButtomView;
import com.miritix.camera.android.shoot.widget.CameraSettingView;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.shoot.widget.FilterControlView;
import com.miritix.camera.android.shoot.widget.PasterControlView;
import com.miritix.camera.android.shoot.widget.RecordBtn;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.ui.AcromTextView;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.faceunity.util.FaceUnityUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机控制页
 */

public class ControlFragment extends BaseFragment implements View.OnClickListener,
    FilterFrameListener, PhotoCallback {

  /**
   * Index into the aspect-ratio cycle: 0 selects the 9:16 crop, 1 the 3:4 crop and 2 the 1:1 crop
   * (see updateCropMode). Stored under camera_preview_type and read back in loadSettings.
   */
  private int previewType; // Preview Type

  /**
   * Cached only in showPage, so onStart's keep-screen-on call is skipped until the page has been
   * shown once.
   */
  private HomeActivity homeActivity;

  // 根据进入来源调整相册入口、底部栏模式与滑动
  private void updateViewsForPageType() {
    // The gallery entry, the bottom bar's preview mode and pager swiping are chosen by pageType.
    // Types 100 and 101 show the gallery with preview mode off, and 0 and 5 hide it with preview
    // mode off. 36 and every other type hide it with preview mode on. Any exception is printed and
    // swallowed, and the steps after the failing one are skipped.
    try {
      if (pageType == 100 || pageType == 101) {
        titlePhotoView.setVisibility(View.VISIBLE);
        bottomView.setPreviewMode(false);
      } else if (pageType == 0 || pageType == 5) {
        titlePhotoView.setVisibility(View.GONE);
        bottomView.setPreviewMode(false);
      } else if (pageType == 36) {
        titlePhotoView.setVisibility(View.GONE);
        bottomView.setPreviewMode(true);
      } else {
        titlePhotoView.setVisibility(View.GONE);
        bottomView.setPreviewMode(true);
      }
      // LIVE overrides whatever the pageType branch chose for the gallery icon.
      if (recordMode == CameraMode.LIVE) {
        titlePhotoView.setVisibility(View.GONE);
      }
      // Only types 100 and 101 let the user swipe away from the camera page. Every other entry
      // keeps it locked.
      setScrollEnabled(pageType == 100 || pageType == 101);
      // The crop is applied again so that it matches the current mode and previewType after the
      // views change.
      updateCropMode();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Undoes the enlargement applied in onStartLiveRecord (scaleRecordLayout(true)) and restores the
   * button's 5 dp ring. Outside LIVE it does nothing.
   */
  private void resetLiveRecordLayout() {
    if (recordMode == CameraMode.LIVE) {
      AnimUtil.scaleRecordLayout(false, recordLayout);
      recordBtn.setScal();
      recordBtn.setringWidth(DensityUtil.dpToPx(context, 5.0F));
    }
  }

  /**
   * When on, a tap on the preview starts a capture through dismissPanels. Stored as
   * take_photo_touch.
   */
  boolean touchEnabled = false;
  boolean lightEnabled = false;
  /**
   * Set by handler message 5 about 300 ms after a picture is requested, cleared in onPictureTaken,
   * and reported to the preview through isTakingPicture.
   */
  boolean takingPhoto = false;
  /**
   * onModeChanged copies the previous value into lastRecordMode before overwriting this one.
   */
  CameraMode recordMode = CameraMode.PHOTO;

  CameraMode lastRecordMode = CameraMode.LIVE;

  /**
   * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
   * constructs the fragment. Message codes: 1 is a countdown tick, 2 joins video segments, 3 polls
   * a live clip, 5 marks a photo in progress and 6 toggles video recording.
   */
  private Handler handler = new MyHandler(this);

  /**
   * The icon rotation last applied, always one of 0, 90, 180 or 270. Compared with
   * currentOrientation so that icons are only animated on a real change.
   */
  int lastOrientation = 0;
  int currentOrientation = 0;

  /**
   * Static, holding only a weak reference, so delayed messages do not keep the fragment reachable.
   * Messages that arrive after the fragment has been collected are dropped.
   */
  @SuppressLint("HandlerLeak")
  private static class MyHandler extends Handler {

    private WeakReference<ControlFragment> fragmentReference;

    public MyHandler(ControlFragment fragment) {
      super();
      this.fragmentReference = new WeakReference<ControlFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      ControlFragment fragment = fragmentReference.get();

      if (fragment != null) {
        switch (msg.what) {
          // Countdown tick. startCountdown sets countdown to delaySeconds + 1 and each tick
          // decrements before showing it. With a 3 s delay: 4→3 is shown, then 2 and 1 one second
          // apart, and the tick that reaches 0 takes the picture.
          case 1: {
            fragment.countdown--;
            if (fragment.countdown > 0) {
              fragment.delayTimeText.setText(fragment.countdown + "");
              AnimUtil
                  .startAnim(fragment.delayTimeText, fragment.context, R.anim.anim_text_scale, 0, null);

              // Cleared on every tick, so the panel buttons, which open only while this flag is
              // false, stay usable during the countdown.
              fragment.panelShowing = false;
              fragment.handler.sendEmptyMessageDelayed(1, 1000);
            } else {
              // Last tick: hide the number, unlock swiping, request the picture with the stored
              // flash flag, and mark the capture as in progress 300 ms later.
              fragment.handler.sendEmptyMessageDelayed(5, 300);
              fragment.delayTimeText.setVisibility(View.GONE);
              fragment.setScrollEnabled(true);
              fragment.customPreview.takePicture(fragment, fragment.lightEnabled);
            }
            break;
          }

          case 2:

            // video preview after finish recording video
            fragment.combineAndPreview();
            break;

          // Live clip poll. The recorder may not have finished writing the file, so a readable,
          // positive duration is taken as proof that the clip is complete. The first read comes
          // 600 ms after recording ends, followed by up to 8 retries 300 ms apart, so the wait is
          // about 3 s before it gives up.
          case 3:

            // processing live record
            String path = (String) msg.obj;
            if (path != null) {
              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              try {
                retriever.setDataSource(path);
                String dura = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // A duration that is not numeric throws NumberFormatException, which the catch
                // below turns into a plain UI reset with no preview.
                if (dura != null && Integer.parseInt(dura) > 0) {
                  fragment.retryCount = 0;
                  fragment.liveProcessing = false;
                  fragment.resetLiveRecordLayout();
                  fragment.reportLiveFinish();
                  if (Integer.parseInt(dura) >= 200) {
                    // only clips of at least 200 ms are previewed
                    Intent intent =
                        new Intent(fragment.context, LiveActivity.class);
                    intent.putExtra("previewPath", path);
                    fragment.startActivity(intent);
                  }

                  // The record button and bottom bar are reset whether or not the clip was long
                  // enough to open.
                  fragment.resetRecordView();
                } else {
                  // retryCount is shared with no other message type and goes back to 0 on success,
                  // on give-up and on exception paths that reach this block. Example: 9 reads with
                  // no duration, then a reset.
                  if (fragment.retryCount < 8) {
                    Message msg2 = fragment.handler.obtainMessage(3);
                    msg2.obj = path;
                    fragment.handler.sendMessageDelayed(msg2, 300);
                    fragment.retryCount++;
                  } else {
                    fragment.retryCount = 0;
                    fragment.resetLiveRecordLayout();
                    fragment.resetRecordView();
                  }
                }
              } catch (Exception ex) {
                ex.printStackTrace();
                fragment.resetLiveRecordLayout();
                fragment.resetRecordView();
              } finally {
                try {
                  retriever.release();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } else {
              fragment.resetLiveRecordLayout();
              fragment.resetRecordView();
            }

            break;

          // Posted about 300 ms after takePicture is called, so isTakingPicture turns true only
          // after that delay.
          case 5:
            fragment.takingPhoto = true;
            break;

          // Deferred start used by onRecordClick right after the first successful permission check
          // on API levels below 23.
          case 6:

            fragment.toggleVideoRecord();

            break;
        }
      }

      super.handleMessage(msg);
    }
  }

  /**
   * Sum of finished VIDEO segment durations, in the units of recordBtn's max (60000 for video).
   * Progress callbacks add the running segment on top. Set from recordBtn.deleteStopTime on delete
   * and cleared by resetRecordState.
   */
  Long totalRecordTime = 0L;
  Long lastSegmentTime = 0L;
  boolean liveProcessing = false;
  /**
   * Caches a successful camera-permission check, which is only made on API levels below 23.
   */
  boolean permissionGranted = false;
  /**
   * One file path per finished VIDEO segment, in recording order. deleteLastSegment drops the
   * tail, and combineAndPreview joins the list.
   */
  private List<String> recordedPaths = new ArrayList<>();
  /**
   * Poll counter for handler message 3, bounded at 8.
   */
  private int retryCount = 0;

  /**
   * While true, the beauty, filter and sticker buttons do nothing. onInvisible sets it, and
   * hideOpenPanel and countdown ticks clear it.
   */
  boolean panelShowing = false;

  // 触摸拍照进行中
  boolean delayedShot = false;
  /**
   * Turns each analytics parameter map into the JSON string that is sent alongside the map.
   */
  private Gson gson;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 245 is the request code combineAndPreview uses for the video preview. Only an explicit
    // save_video=true clears the segments and the temp file. Otherwise the segments stay so that
    // recording can continue.
    if (requestCode == 245) {
      if (data != null) {
        boolean save = data.getBooleanExtra("save_video", false);

        if (save) {
          resetRecordState();
        }
      }
    }
  }

  /**
   * Looks up every view. The icons added to iconViews are the set rotated on device orientation
   * changes, and every clickable icon routes to onClick.
   */
  @Override
  protected void initView() {
    iconViews = new ArrayList<>();
    homePageView = (ImageView) rootView.findViewById(R.id.home_page);
    iconViews.add(homePageView);
    cameraSettingRecordView = (ImageView) rootView.findViewById(R.id.camera_setting_record_iv);
    iconViews.add(cameraSettingRecordView);
    previewSettingView = (ImageView) rootView.findViewById(R.id.preview_setting);
    iconViews.add(previewSettingView);
    cameraSettingView = (ImageView) rootView.findViewById(R.id.camera_setting_iv);
    iconViews.add(cameraSettingView);
    titlePhotoView = (ImageView) rootView.findViewById(R.id.title_photo_iv);
    iconViews.add(titlePhotoView);
    cameraSwitchView = (ImageView) rootView.findViewById(R.id.camera_switch_iv);
    iconViews.add(cameraSwitchView);
    recordTimeLayout = (LinearLayout) rootView.findViewById(R.id.record_time_layout);
    settingMoreView = (CameraSettingView) rootView.findViewById(R.id.setting_more_recycler);
    beautyControlView = (BeautyControlView) rootView.findViewById(R.id.beauty_control_layout);
    filterControlView = (FilterControlView) rootView.findViewById(R.id.filter_control_layout);
    pasterControlView = (PasterControlView) rootView.findViewById(R.id.paster_control_layout);
    bottomView = (CameraButtomView) rootView.findViewById(R.id.camera_buttom_view);
    recordIndicatorView = rootView.findViewById(R.id.record_indicator);
    recordTimeText = (TextView) rootView.findViewById(R.id.record_time);
    recordBtn = (RecordBtn) rootView.findViewById(R.id.record_btn);
    beautyIconView = (ImageView) rootView.findViewById(R.id.camera_beauty_iv);
    iconViews.add(beautyIconView);
    filterIconView = (ImageView) rootView.findViewById(R.id.camera_filter_iv);
    iconViews.add(filterIconView);
    pasterIconView = (ImageView) rootView.findViewById(R.id.camera_paster_iv);
    iconViews.add(pasterIconView);
    customPreview = (CustomPreview) rootView.findViewById(R.id.custom_preview);
    recordLayout = (RelativeLayout) rootView.findViewById(R.id.record_layout);
    touchIconView = (ImageView) rootView.findViewById(R.id.setting_touch_iv);
    gridIconView = (ImageView) rootView.findViewById(R.id.setting_grid_iv);
    touchText = (TextView) rootView.findViewById(R.id.setting_touch_tv);
    gridText = (TextView) rootView.findViewById(R.id.setting_grid_tv);
    clickView = rootView.findViewById(R.id.click_view);
    liveRecordText = (AcromTextView) rootView.findViewById(R.id.live_record_tv);
    delayIconView = (ImageView) rootView.findViewById(R.id.setting_time_delayed_iv);
    delayText = (TextView) rootView.findViewById(R.id.setting_time_delayed_tv);
    lightIconView = (ImageView) rootView.findViewById(R.id.setting_light_iv);
    lightText = (TextView) rootView.findViewById(R.id.setting_light_tv);
    delayTimeText = (TextView) rootView.findViewById(R.id.delay_time_tv);
    loadingIconView = (ImageView) rootView.findViewById(R.id.loading_iv);
    // The preview and the sticker panel are given the host activity. The beauty and sticker panels
    // drive the preview's face renderer directly, and the filter panel gets the preview itself.
    customPreview.setActivity(getBaseActivity());
    pasterControlView.setActivity(getBaseActivity());
    beautyControlView.setOnFUControlListener(customPreview.getFURenderer());
    pasterControlView.setOnFUControlListener(customPreview.getFURenderer());
    filterControlView.setCameraView(customPreview);
    homePageView.setOnClickListener(this);
    cameraSettingRecordView.setOnClickListener(this);
    previewSettingView.setOnClickListener(this);
    cameraSettingView.setOnClickListener(this);
    titlePhotoView.setOnClickListener(this);
    cameraSwitchView.setOnClickListener(this);
    recordBtn.setOnClickListener(this);
    beautyIconView.setOnClickListener(this);
    filterIconView.setOnClickListener(this);
    pasterIconView.setOnClickListener(this);
    delayIconView.setOnClickListener(this);
    touchIconView.setOnClickListener(this);
    gridIconView.setOnClickListener(this);
    lightIconView.setOnClickListener(this);
  }

  /**
   * Order matters: gson must exist before any report, listeners before settings, and loadSettings
   * needs the views bound in initView. The orientation listener starts last.
   */
  @Override
  protected void initData() {
    gson = new Gson();
    initRecordListeners();
    loadSettings();
    initBeautyValues();
    initOrientationListener();
    pasterControlView.checkInitDatasState(false);
  }

  /**
   * Orientation is snapped to quarter turns. A reading under 15 or over 345 gives 0. Readings
   * inside ±15° windows around 90, 180 and 270 snap to those, and readings between windows keep
   * the previous value. Examples: 80→90, 120→unchanged, 350→0. Readings are ignored while the page
   * is not selected.
   */
  private void initOrientationListener() {
    orientationListener =
        new OrientationEventListener(getBaseActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
          @Override
          public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
              return;
            }

            if (!isSelected()) {
              return;
            }

            if (orientation <= 345 && orientation >= 15) {
              if (orientation > 75 && orientation < 105) {
                currentOrientation = 90;
              } else if (orientation > 165 && orientation < 195) {
                currentOrientation = 180;
              } else if (orientation > 255 && orientation < 285) {
                currentOrientation = 270;
              }
            } else {
              currentOrientation = 0;
            }
            if (lastOrientation != currentOrientation) {
              AnimUtil.rotateViews(iconViews, lastOrientation, currentOrientation);
            }
            lastOrientation = currentOrientation;
          }
        };

    // When the device cannot report orientation the listener stays disabled and the icons keep
    // rotation 0.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    } else {
      orientationListener.disable();
    }
  }

  /**
   * Stored beauty levels are integers scaled by 0.2, so skin defaults to 3→0.6 and enlarge and
   * face-lift default to 2→0.4. Each level is sent under its localized string name. This runs on
   * initData, showPage and onVisible, so values changed elsewhere are applied again.
   */
  private void initBeautyValues() {
    // 美颜
    float ps = PrefsUtil.getInt(context, "beauty_face_skin", 3) * 0.2F;
    float bs = PrefsUtil.getInt(context, "beauty_face_enlarge", 2) * 0.2F;
    float cs = PrefsUtil.getInt(context, "beauty_face_lift", 2) * 0.2F;
    if (beautyControlView != null) {
      beautyControlView.initSettingValue();
      beautyControlView.onChangeFaceBeautyLevel(
          getResources().getString(R.string.beauty_skin), ps);
      beautyControlView.onChangeFaceBeautyLevel(
          getResources().getString(R.string.beauty_enlarge), bs);
      beautyControlView.onChangeFaceBeautyLevel(
          getResources().getString(R.string.beauty_facelift), cs);
    }
  }

  private void initRecordListeners() {
    customPreview.setVideoRecordingListener(new VideoRecordListener() {
      @Override
      public void onRecordProgress(Long duration) {

        // Finished segments plus the running one, so the button and timer show the total length
        // across pauses. In LIVE totalRecordTime stays 0, because only VIDEO adds to it.
        final Long dur = totalRecordTime + duration;

        // UI updates are posted to the main thread because the listener may be called from another
        // thread.
        getBaseActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (dur >= 0) {
              recordBtn.setSecond(dur);
              String time = PasterViewUtils.formatTime(dur);
              recordTimeText.setText(time);
            }
          }
        });
      }

      @Override
      public void onRecordFinish(final String path, Long segmentTime) {
        // Only VIDEO segments add to the running total. A live clip always stands alone.
        if (recordMode == CameraMode.VIDEO) {
          totalRecordTime += segmentTime;
          lastSegmentTime = segmentTime;
        }

        getBaseActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onRecordFinished(path);
          }
        });
      }

      // Returns true when the tap only closed a menu or panel. Otherwise dismissPanels may start a
      // capture.
      @Override
      public boolean onPreviewTouch() {
        return dismissPanels();
      }
    });

    bottomView.setOnItemClickListener(new CameraButtomView.RecordActionListener() {
      @Override
      public void onModeChanged(CameraMode rm, int itemId) {
        recordBtn.setRecordType(rm);
        recordBtn.setRecordStatus(RecordStatus.UNSTART);
        lastRecordMode = recordMode;
        recordMode = rm;
        customPreview.setCameraMode(rm);
        settingMoreView.setVisibility(View.GONE);

        if (itemId == R.id.take_live_mode) {
          liveRecordText.setVisibility(View.VISIBLE);
          setCaptureModeUi(true);
          recordBtn.setSecond(0L);
          titlePhotoView.setVisibility(View.GONE);
          customPreview.setCropMode(CustomPreview.CropRatio.LIVE);
          customPreview.asyncSwitchCamera(true);
        } else {
          liveRecordText.setVisibility(View.GONE);
          setCaptureModeUi(false);
          nextPreviewRatio();
          // In this branch recordMode is never LIVE, so the camera is restarted only when the user
          // is leaving LIVE.
          if (lastRecordMode != CameraMode.LIVE && recordMode != CameraMode.LIVE) {
            switchPreviewCrop(false);
          } else {
            switchPreviewCrop(true);
          }

          if (itemId == R.id.take_video_mode && previewType != 0) {
            recordTimeText.setTextColor(getResources().getColor(R.color.icon_black));
          }
        }

        // LIVE already set its crop and hid the gallery above, so the page-type layout is applied
        // only for the other modes.
        if (recordMode != CameraMode.LIVE) {
          updateViewsForPageType();
        }
      }

      @Override
      public void onRecordDelete() {
        TalkingDataTracker.onEvent(getBaseActivity(), "DeleteCli");
        deleteLastSegment();
      }

      // END must be set before onRecordFinished runs so that it takes the finish branch: VIDEO
      // segments are joined, and in LIVE a null path only resets the UI.
      @Override
      public void onRecordSuccess() {
        recordBtn.setRecordStatus(RecordStatus.END);
        bottomView.recordingView();
        TalkingDataTracker.onEventWithLabel(getBaseActivity(), "FinishCli", String.valueOf(totalRecordTime));
        onRecordFinished(null);
      }
    });
    recordBtn.setOnRecordListener(new RecordBtn.OnRecordListener() {
      @Override
      public void onStopRecord() {
        // videoRecord is called both to start and to stop recording (see startVideo), so here it
        // stops the running recording.
        customPreview.videoRecord();
        updateRecordUi(RecordStatus.END);
      }

      // A live clip may not start while subscription-only resources are selected. Two panels using
      // them open the combined subscription screen, and one opens the single one. In both cases
      // nothing is recorded.
      @Override
      public void onStartLiveRecord() {
        int count = 0;
        if (filterControlView != null && filterControlView.isUseVipResource()) {
          count++;
        }
        if (pasterControlView != null && pasterControlView.isUseVipResource()) {
          count++;
        }
        if (count == 2) {
          //两个都是VIP资源，弹出混合会员界面
          SubscribeActivity.startActivity(context, 8, true);
          return;
        }

        if (count != 0) {
          //界面只有一个VIP资源
          SubscribeActivity.startActivity(context, 8);
          return;
        }

        TalkingDataTracker.onEvent(getBaseActivity(), "LiveCli");
        // Live clips are capped at 3800 in the button's units, against 60000 for video in
        // startVideo.
        recordBtn.setMax(3800);
        recordBtn.reSetVideoMode();
        recordBtn.addCircleAnim();
        customPreview.videoRecord();
        setScrollEnabled(false);
        updateRecordUi(RecordStatus.RECORDING);
        AnimUtil.scaleRecordLayout(true, recordLayout);
      }

      // Called when the button reaches its max. Recording stops and the UI shows the finished
      // state.
      @Override
      public void onRecordTimeout() {
        customPreview.videoRecord();
        updateRecordUi(RecordStatus.END);
      }

    });
  }

  @Override
  public boolean isTakingPicture() {
    return takingPhoto;
  }

  /**
   * The UI reset is posted to the main thread, while the bitmap is saved on the calling thread.
   * The file name is built from a time string. When saving fails (null path) nothing else happens
   * and the photo is dropped.
   */
  @Override
  public void onPictureTaken(Bitmap bitmap) {
    takingPhoto = false;
    delayedShot = false;
    if (getBaseActivity() != null) {
      getBaseActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          customPreview.asyncTakePhotoTorchOFF();
          clickView.setClickable(false);
        }
      });
    }

    reportPhotoEvent();
    String filename = "AplusCameraChina_" + FaceUnityUtil.getTimeString() + "_a.jpg";
    String savedPath = FaceUnityUtil.saveBitmapToFile(bitmap, StoragePaths.SAVE_PATH, filename);
    if (savedPath != null) {
      Intent intent;

      String path = savedPath;
      // Page types 32, 35 and 36 hand the photo to another screen and close this one. 37 and 38
      // return it as the result with codes RESULT_HOME_FORE_CODE and RESULT_HOME_BACKGROUND_CODE.
      // Every other type opens the photo preview.
      if (pageType == 32) {
        // Page types 32, 35, 36, 37 and 38 all build the same bean: rotation 0, the current time,
        // and a file URI for the saved JPEG.
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setDegree(0);
        bean.setDate(System.currentTimeMillis());
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        bean.setUri(uri);
        WallpaperActivity.startWallPaperActivity(getBaseActivity(), bean, 2);
        getBaseActivity().finish();
      } else if (pageType == 35) {
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setDegree(0);
        bean.setDate(System.currentTimeMillis());
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        bean.setUri(uri);
        TimeMachineActivity.startTimeMachineActivity(getBaseActivity(), bean);
        getBaseActivity().finish();
      } else if (pageType == 36) {
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setDegree(0);
        bean.setDate(System.currentTimeMillis());
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        bean.setUri(uri);
        ArtFilterActivity.startArtFilterActivity(getBaseActivity(), bean, 2);
        AppsFlyerTracker
          .trackEventWithLabel(getBaseActivity(), "ArtFilterEnt", "home_camera");
        getBaseActivity().finish();
      } else if (pageType == 38) {
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setDegree(0);
        bean.setDate(System.currentTimeMillis());
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        bean.setUri(uri);

        intent = new Intent();//保存到活动结果
        intent.putExtra("res_bean", bean);
        getBaseActivity().setResult(GalleryActivity.RESULT_HOME_BACKGROUND_CODE, intent);
        getBaseActivity().finish();
      } else if (pageType == 37) {
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setDegree(0);
        bean.setDate(System.currentTimeMillis());
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        bean.setUri(uri);

        intent = new Intent();//保存到活动结果
        intent.putExtra("res_bean", bean);
        getBaseActivity().setResult(GalleryActivity.RESULT_HOME_FORE_CODE, intent);
        getBaseActivity().finish();
      } else {
        intent = new Intent(getBaseActivity(), PreviewActivity.class);
        intent.putExtra("previewPath", path);
        intent.putExtra("photo_orientation", currentOrientation);
        intent.putExtra("previewType", 0);
        intent.putExtra("preview_image_type", previewType);
        getBaseActivity().startActivity(intent);
      }
    }
  }

  /**
   * Reports the photo with the settings in use. Beauty levels are sent as the raw stored integers,
   * not the 0.2-scaled values.
   */
  private void reportPhotoEvent() {
    Map<Object, Object> paramsMap = new HashMap<>();

    //贴纸与美颜强度
    paramsMap.put("PhotoShootStickersUsed", pasterControlView.PASTER_NAME);
    paramsMap.put("PhotoSkinUse", PrefsUtil.getInt(context, "beauty_face_skin", 3));
    paramsMap.put("PhotoEnlargeUse", PrefsUtil.getInt(context, "beauty_face_enlarge", 2));
    paramsMap.put("PhotoFaceliftUse", PrefsUtil.getInt(context, "beauty_face_lift", 2));
    paramsMap.put("PhotoShootFilterUsed", filterControlView.getFilterParams());
    // previewType 0 is labelled 16:9, 1 is 3:4, and any other value is labelled 1:1.
    String preview =
        previewType == 0 ? "PREVIEW_16_9"
            : previewType == 1 ? "PREVIEW_3_4" : "PREVIEW_1_1";
    paramsMap.put("PhotoProportionCli", preview);
    paramsMap.put("PhotoLightCli", lightEnabled ? "ON" : "OFF");
    paramsMap.put("PhotoGridCli", gridEnabled ? "ON" : "OFF");
    paramsMap.put("PhotoTimeCli", delaySeconds);
    paramsMap.put("PhotoTouchCli", touchEnabled ? "ON" : "OFF");
    paramsMap.put("PhotoCameraCli", customPreview.isFrontCamera() ? "Front" : "Rear");
    // The map and its JSON form are both passed to the analytics call.
    String eventExt = gson.toJson(paramsMap);
    TalkingDataTracker
        .onEventWithMap(getBaseActivity(), "PhotoCli",
            "PhotoCli", paramsMap, eventExt);
  }


  /**
   * Cases that break fall through to the final line, which hides the settings menu. The toggles
   * inside that menu return early so the menu stays open, and the two menu-opening icons return so
   * the menu is not hidden at once. Ids missing from the switch also just hide the menu.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.camera_switch_iv: {
        customPreview.asyncSwitchCamera(false);
        boolean front = customPreview.isFrontCamera();
        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoCameraCli");
        } else if (recordMode == CameraMode.VIDEO) {
          // A visible delete-segment button marks a paused, unfinished recording, which is
          // reported under its own event with the camera facing.
          if (bottomView.videoRecordDeleteOneIv.getVisibility() == View.VISIBLE) {

            TalkingDataTracker.onEventWithLabel(getBaseActivity(), "UnfinishPageCameraCli", front ? "Front" : "Rear");
          } else {
            TalkingDataTracker.onEvent(getBaseActivity(), "CameraCli");
          }
        } else {
          TalkingDataTracker.onEvent(getBaseActivity(), "LiveCameraCli");
        }
        break;
      }

      case R.id.setting_light_iv: {
        toggleLight();
        return;
      }

      // The delay cycles 0→3→6→0 seconds, and any other stored value moves to 3. The new value is
      // stored right away and the icon updated.
      case R.id.setting_time_delayed_iv: {
        if (delaySeconds == 3) {
          PrefsUtil.putInt("take_photo_delayed", 6);
          delaySeconds = 6;
          if (recordMode == CameraMode.PHOTO) {
            TalkingDataTracker.onEvent(getBaseActivity(), "PhotoTimeCli");
          } else if (recordMode == CameraMode.VIDEO) {
            TalkingDataTracker.onEvent(getBaseActivity(), "TimeCli");
          }
        } else if (delaySeconds == 6) {
          PrefsUtil.putInt("take_photo_delayed", 0);
          delaySeconds = 0;
          if (recordMode == CameraMode.PHOTO) {
            TalkingDataTracker.onEvent(getBaseActivity(), "PhotoTimeCli");
          } else if (recordMode == CameraMode.VIDEO) {
            TalkingDataTracker.onEvent(getBaseActivity(), "TimeCli");
          }
        } else {
          PrefsUtil.putInt("take_photo_delayed", 3);
          delaySeconds = 3;
          if (recordMode == CameraMode.PHOTO) {
            TalkingDataTracker.onEvent(getBaseActivity(), "PhotoTimeCli");
          } else if (recordMode == CameraMode.VIDEO) {
            TalkingDataTracker.onEvent(getBaseActivity(), "TimeCli");
          }
        }
        updateDelayIcon();
        return;
      }

      // Flips tap-to-capture, stores it, and tints the icon and label to match.
      case R.id.setting_touch_iv: {
        touchEnabled = !touchEnabled;
        PrefsUtil.putBoolean(context, "take_photo_touch", touchEnabled);
        int iconColor = touchEnabled ? R.color.icon_selector_tint : R.color.icon_white;
        PasterViewUtils.tintIcon(R.mipmap.camera_touch_icon, iconColor, touchIconView, context);
        int textColor = touchEnabled ? R.color.main_color : R.color.colorWhite;
        touchText.setTextColor(getResources().getColor(textColor));
        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoTouchCli");
        } else if (recordMode == CameraMode.VIDEO) {
          TalkingDataTracker.onEventWithLabel(getBaseActivity(), "TouchCli", touchEnabled ? "ON" : "OFF");
        }
        return;
      }

      // switchGridlines flips the preview's grid and returns the new state, which is stored and
      // reflected in the icon.
      case R.id.setting_grid_iv: {
        gridEnabled = customPreview.switchGridlines();
        PrefsUtil.putBoolean(context, "preview_grid_line", gridEnabled);
        int iconColor = gridEnabled ? R.color.icon_selector_tint : R.color.icon_white;
        PasterViewUtils.tintIcon(R.mipmap.camera_grid_icon, iconColor, gridIconView, context);
        int textColor = gridEnabled ? R.color.main_color : R.color.colorWhite;
        gridText.setTextColor(getResources().getColor(textColor));
        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoGridCli");
        } else if (recordMode == CameraMode.VIDEO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "GridCli");
        }
        return;
      }

      // Advances the ratio cycle 9:16→3:4→1:1→9:16 and restarts the camera for the new crop.
      case R.id.preview_setting: {
        switchPreviewCrop(true);

        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoProportionCli");
        } else if (recordMode == CameraMode.VIDEO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "ProportionCli");
        }
        break;
      }

      // With the front camera, the flash row is shown as off without changing lightEnabled.
      case R.id.camera_setting_iv: {
        resetLightIfFrontCamera();

        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoMoreCli");
        } else if (recordMode == CameraMode.VIDEO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "MoreCli");
        }

        settingMoreView.setVisibility(View.VISIBLE);
        return;
      }

      // The same settings menu, opened from the icon shown while a video recording is paused.
      case R.id.camera_setting_record_iv: {
        resetLightIfFrontCamera();

        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoMoreCli");
        } else if (recordMode == CameraMode.VIDEO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "MoreCli");
        }
        settingMoreView.setVisibility(View.VISIBLE);
        return;
      }

      case R.id.title_photo_iv: {
        if (recordMode == CameraMode.PHOTO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "PhotoShootGalleryCli");
        } else if (recordMode == CameraMode.VIDEO) {
          TalkingDataTracker.onEvent(getBaseActivity(), "ShootGalleryCli");
        }
        Intent intent = new Intent(getBaseActivity(), GalleryActivity.class);
        startActivity(intent);
        break;
      }

      // The label for the close event depends on pageType, except while a video recording is
      // paused. Page types 100, 101 and 102 return the host pager to page 0 and keep this
      // fragment. Any other type clears the sticker selection and finishes the host activity.
      case R.id.home_page: {
        HomeActivity rootActivity = ((HomeActivity) getBaseActivity());
        if (recordMode == CameraMode.PHOTO) {
          String from = "";
          int type = pageType;

          if (type == 100) {
            from = "主页";
          } else if (type == 3) {
            from = "beauty";
          } else if (type == 0) {
            from = "Gallery";
          } else if (type == 5) {
            from = "Effects";
          } else {
            from = "Edit";
          }
          TalkingDataTracker.onEventWithLabel(getBaseActivity(), "PhotoShootCloseCli", from);
        } else if (recordMode == CameraMode.VIDEO) {
          if (bottomView.videoRecordDeleteOneIv.getVisibility() == View.VISIBLE) {

            TalkingDataTracker.onEvent(getBaseActivity(), "UnfinishPageCloseCli");
          } else {
            String from = "";
            int type = pageType;
            if (type == 100) {
              from = "主页";
            } else if (type == 3) {
              from = "beauty";
            } else if (type == 0) {
              from = "Gallery";
            } else if (type == 5) {
              from = "Effects";
            } else {
              from = "Edit";
            }

            TalkingDataTracker.onEventWithLabel(getBaseActivity(), "ShootCloseCli", from);
          }
        } else {
          TalkingDataTracker.onEvent(getBaseActivity(), "LiveCloseCli");
        }

        if (rootActivity != null) {
          // These page types share the host pager with other pages, so leaving means scrolling
          // instead of finishing.
          if (pageType == 100 || pageType == 101 || pageType == 102) {
            rootActivity.mVpMain.setCurrentItem(0);
          } else {
            //不重用相机界面，需要重置贴纸
            if (pasterControlView != null) {
              pasterControlView.SELECT_POSITION = -1;
              pasterControlView.SELECT_VIEWPAGER = 1;
              pasterControlView.PASTER_NAME = "";
            }
            rootActivity.finish();
          }
        }

        hideOpenPanel();
        break;
      }

      // Opens the beauty panel only when no panel is flagged as showing. It hides the timer, moves
      // the record layout, slides the panel in and fades the bottom bar, with this fragment as
      // animation listener.
      case R.id.camera_beauty_iv: {
        if (!panelShowing) {
          recordTimeLayout.setVisibility(View.GONE);
          AnimUtil.toggleRecordLayout(true, recordLayout, context);

          AnimUtil
              .startAnim(beautyControlView, context, R.anim.anim_gallery_show, View.VISIBLE, this);
          AnimUtil.startAnim(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
        }
        break;
      }

      case R.id.camera_filter_iv: {
        showFilterPanel();
        break;
      }

      case R.id.camera_paster_iv: {
        showPasterPanel();
        break;
      }

      // Subscription gate: filter and sticker resources together open screen 16 in combined form,
      // a sticker alone opens 8 and a filter alone opens 10. Accepted taps are then debounced: a
      // click less than 800 ms after the last accepted one is ignored. Example: accepted at 0, a
      // tap at 500 is ignored, a tap at 900 is accepted.
      case R.id.record_btn: {
        int curCount = 0;
        if (filterControlView != null && filterControlView.isUseVipResource()) {
          curCount++;
        }
        if (pasterControlView != null && pasterControlView.isUseVipResource()) {
          curCount++;
        }
        if (curCount == 2) {
          //拍摄页面，同时使用了 filter和 paster会员资源，进入两个会员的集合的界面
          SubscribeActivity.startActivity(context, 16, true);
          return;
        }

        if (curCount != 0) {
          if (pasterControlView != null && pasterControlView.isUseVipResource()) {
            //使用了sticker 的vip资源
            SubscribeActivity.startActivity(context, 8);
          } else if (filterControlView != null && filterControlView.isUseVipResource()) {
            SubscribeActivity.startActivity(context, 10);
          }
          return;
        }

        long nowTime = System.currentTimeMillis();

        if (nowTime - lastClickTime >= 800) {
          lastClickTime = System.currentTimeMillis();
          onRecordClick();
        }

        break;
      }
    }

    settingMoreView.setVisibility(View.GONE);
  }

  /**
   * Makes sure the filter list data is initialised before sliding the panel in.
   */
  private void showFilterPanel() {
    if (!panelShowing) {
      recordTimeLayout.setVisibility(View.GONE);
      filterControlView.checkInitDatasState();
      AnimUtil.toggleRecordLayout(true, recordLayout, context);

      AnimUtil.startAnim(filterControlView, context, R.anim.anim_gallery_show, View.VISIBLE, this);
      AnimUtil.startAnim(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
    }
  }

  /**
   * Time of the last accepted record-button click. It starts at 0, so the first click always
   * passes.
   */
  private long lastClickTime;

  /**
   * Open panels are closed first. On API levels below 23 a video start first checks camera
   * permission. The first successful check defers the start by 500 ms through message 6, a failure
   * shows a toast, and later starts go straight through because the result is cached.
   */
  private void onRecordClick() {
    hideOpenPanel();

    if (recordMode == CameraMode.PHOTO) {

      takePhoto();
    } else if (recordMode == CameraMode.VIDEO) {
      if (android.os.Build.VERSION.SDK_INT < 23 && recordMode == CameraMode.VIDEO) {
        //版本
        if (!permissionGranted) {
          permissionGranted = PermissionChecker.getInstance().checkCameraPermission(getContext());
          if (!permissionGranted) {
            Toast.makeText(getContext(), getResources().getString(R.string.camera_permission_failed), Toast.LENGTH_SHORT).show();
          } else {
            handler.sendEmptyMessageDelayed(6, 500);
          }
        } else {
          toggleVideoRecord();
        }
      } else {
        toggleVideoRecord();
      }
    }
  }

  /**
   * Below the button's max, a tap starts or resumes a segment, with analytics telling a first
   * segment from a continuation. At the max, a tap finishes the recording exactly as the success
   * button does.
   */
  private void toggleVideoRecord() {
    if (recordBtn.getSecond() < recordBtn.getMax()) {

      if (recordedPaths != null && recordedPaths.size() > 0) {
        TalkingDataTracker.onEvent(getBaseActivity(), "ContinueCli");
      } else {
        TalkingDataTracker.onEvent(getBaseActivity(), "VideoCli");
      }
      startVideo();
    } else {
      //当超过 最大视频录制时长后，点击盖圆为结束按钮
      recordBtn.setRecordStatus(RecordStatus.END);
      bottomView.recordingView();
      onRecordFinished(null);
    }
  }

  /**
   * Handles a tap on the preview. It closes the settings menu and any panel, and acts only when no
   * panel was open. In PHOTO a tap during a touch countdown cancels it by dropping pending tick
   * messages. Otherwise, with touch on, it starts a capture. In VIDEO with touch on it toggles
   * recording. Returns whether anything was closed.
   */
  private boolean dismissPanels() {

    boolean settingMenuVisible = hideSettingMenu();
    boolean panelVisible = hideOpenPanel();
    if (!panelVisible) {
      if (recordMode == CameraMode.PHOTO) {
        if (delayedShot) {
          delayedShot = false;
          delayTimeText.setText("");
          handler.removeMessages(1);
          setScrollEnabled(true);
          clickView.setClickable(false);
          // The cancel path returns here so that the same tap does not start a new capture.
          return settingMenuVisible || panelVisible;
        } else if (touchEnabled) {
          delayedShot = true;
          onRecordClick();
        }
      } else if (recordMode == CameraMode.VIDEO) {
        if (touchEnabled) {
          onRecordClick();
        }
      }
    }

    return settingMenuVisible || panelVisible;
  }

  /**
   * Because videoRecord toggles, this both starts and stops recording. It is also used to stop in
   * onStop and onBackPressed. The 60000 cap and the RECORDING UI are applied only when recording
   * actually began. A stop updates the UI later through onRecordFinish.
   */
  private void startVideo() {
    customPreview.videoRecord();
    setScrollEnabled(false);
    if (customPreview.isRecording()) {
      recordBtn.setMax(60000);
      updateRecordUi(RecordStatus.RECORDING);
    }
  }

  /**
   * Forwards to the base class's pager swipe control.
   */
  private void setScrollEnabled(boolean enabled) {
    if (enabled) {
      enableScroll(this);
    } else {
      unEnableScroll();
    }
  }


  /**
   * Steps the cycle backwards (0→2→1→0), the opposite of switchPreviewCrop, so calling both in
   * turn applies the current ratio again. Values outside 0–2 stay as they are.
   */
  private void nextPreviewRatio() {
    if (previewType == 0) {
      previewType = 2;
    } else if (previewType == 1) {
      previewType = 0;
    } else if (previewType == 2) {
      previewType = 1;
    }
  }

  /**
   * Drops the newest segment path and takes the remaining total from the button, which removes its
   * last stop mark. When the total reaches 0 the recording state is fully reset and the temp files
   * are deleted.
   */
  private void deleteLastSegment() {

    if (recordedPaths.size() > 0) {
      recordedPaths.remove(recordedPaths.size() - 1);
    }
    totalRecordTime = recordBtn.deleteStopTime();
    String time = PasterViewUtils.formatTime(totalRecordTime);
    recordTimeText.setText(time);

    if (totalRecordTime == 0) {
      resetRecordState();
    }
  }

  /**
   * Returns the screen to its pre-recording state: clears the segment list and total, restores the
   * icons and button, unlocks swiping, and deletes VIDEO_TEMP_PATH.
   */
  private void resetRecordState() {
    if (recordedPaths != null && recordedPaths.size() > 0) {
      recordedPaths.clear();
    }
    recordBtn.reSetVideoMode();
    totalRecordTime = 0L;
    bottomView.restoreView();
    recordTimeLayout.setVisibility(View.GONE);
    previewSettingView.setVisibility(View.VISIBLE);
    cameraSettingView.setVisibility(View.VISIBLE);
    titlePhotoView.setVisibility(View.VISIBLE);
    recordBtn.setRecordStatus(RecordStatus.UNSTART);
    cameraSettingRecordView.setVisibility(View.GONE);
    setScrollEnabled(true);

    FileUtil.deleteFile(StoragePaths.VIDEO_TEMP_PATH);
  }

  /**
   * Used after a live clip. setCaptureModeUi(true) hides the ratio, settings and gallery icons, as
   * LIVE needs.
   */
  private void resetRecordView() {
    recordBtn.setSecond(0L);
    recordBtn.setRecordStatus(RecordStatus.UNSTART);
    bottomView.restoreView();
    setCaptureModeUi(true);
  }

  /**
   * Every VIDEO segment with a path is kept, whatever the status. A RECORDING status means a
   * segment ended while the session continues, so the UI moves to the paused STOP state with
   * delete and continue controls. END moves on to output handling.
   */
  private void onRecordFinished(String path) {
    RecordStatus status = recordBtn.getmRecordStatus();
    if (recordMode == CameraMode.VIDEO && path != null) {
      recordedPaths.add(path);
    }

    if (status == RecordStatus.RECORDING) // recording has been stopped
    {
      TalkingDataTracker.onEvent(getBaseActivity(), "VideoUnfinishEnt");
      recordBtn.setRecordStatus(RecordStatus.STOP);
      bottomView.stopView();
      homePageView.setVisibility(View.VISIBLE);
      cameraSettingRecordView.setVisibility(View.VISIBLE);
    } else if (status == RecordStatus.END) // video is ready
    {
      if (recordMode == CameraMode.LIVE) {
        // Clearing the whole handler queue also drops a running countdown and any delayed hidePage
        // runnable before the poll or join is scheduled.
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage(3);
        msg.obj = path;

        // Live output is polled 600 ms later by message 3. VIDEO shows the spinner and joins
        // segments 1 s later by message 2.
        handler.sendMessageDelayed(msg, 600);
      } else if (recordMode == CameraMode.VIDEO) {
        setLoading(true);
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage(2);
        handler.sendMessageDelayed(msg, 1000);
      }

      setScrollEnabled(true);
    }
  }

  /**
   * clickView is made clickable for the capture and made non-clickable again when the picture
   * arrives or a touch countdown is cancelled. With no delay the picture is requested at once.
   * Otherwise swiping is locked and the countdown runs.
   */
  private void takePhoto() {
    clickView.setClickable(true);
    if (delaySeconds == 0) {
      handler.sendEmptyMessageDelayed(5, 300);
      customPreview.takePicture(this, lightEnabled);
    } else {
      setScrollEnabled(false);
      startCountdown();
    }
  }

  /**
   * The flag flips and is stored even on the front camera, but only the rear camera updates the
   * flash row. With the front camera only the analytics event is sent.
   */
  private void toggleLight() {
    lightEnabled = !lightEnabled;

    PrefsUtil.putBoolean(context, "preview_light", lightEnabled);
    if (customPreview != null && !customPreview.isFrontCamera()) {
      updateLightView(lightEnabled);
    } else {
      TalkingDataTracker.onEvent(getBaseActivity(), "PhotoLightCli");
    }
  }

  /**
   * Shows the flash row as on or off and sends the mode-specific analytics event. In VIDEO the
   * event carries the new state.
   */
  private void updateLightView(boolean on) {
    if (on) {
      PasterViewUtils.tintIcon(R.mipmap.flashlight_on_icon, R.color.icon_selector_tint, lightIconView, context);
      lightText.setTextColor(getResources().getColor(R.color.main_color));
      lightText.setText(getResources().getString(R.string.setting_light_on));
    } else {
      lightIconView.setImageResource(R.mipmap.flashlight_off_icon);
      lightText.setTextColor(getResources().getColor(R.color.colorWhite));
      lightText.setText(getResources().getString(R.string.setting_light_off));
    }

    if (recordMode == CameraMode.PHOTO) {
      TalkingDataTracker.onEvent(getBaseActivity(), "PhotoLightCli");
    } else if (recordMode == CameraMode.VIDEO) {
      TalkingDataTracker.onEventWithLabel(getBaseActivity(), "LightCli", on ? "ON" : "OFF");
    }
  }

  /**
   * Shows the flash row as off on the front camera, leaving the stored flag untouched.
   */
  private void resetLightIfFrontCamera() {
    if (customPreview != null && customPreview.isFrontCamera()) {
      lightIconView.setImageResource(R.mipmap.flashlight_off_icon);
      lightText.setTextColor(getResources().getColor(R.color.colorWhite));
      lightText.setText(getResources().getString(R.string.setting_light_off));
    }
  }

  /**
   * RECORDING hides the navigation and settings icons and shows the timer except in LIVE. END
   * restores them, and in LIVE keeps the gallery hidden. Other states only update the button.
   */
  private void updateRecordUi(RecordStatus state) {
    recordBtn.setRecordStatus(state);
    if (state == RecordStatus.RECORDING) {
      homePageView.setVisibility(View.GONE);
      previewSettingView.setVisibility(View.GONE);
      cameraSettingView.setVisibility(View.GONE);
      titlePhotoView.setVisibility(View.GONE);
      if (recordMode != CameraMode.LIVE) {
        recordTimeLayout.setVisibility(View.VISIBLE);
      }
      bottomView.recordingView();
      cameraSettingRecordView.setVisibility(View.GONE);
    } else if (state == RecordStatus.END) {
      homePageView.setVisibility(View.VISIBLE);
      if (recordMode != CameraMode.LIVE) {
        previewSettingView.setVisibility(View.VISIBLE);
        cameraSettingView.setVisibility(View.VISIBLE);
        titlePhotoView.setVisibility(View.VISIBLE);
      } else {
        // restore LIVE UI
        titlePhotoView.setVisibility(View.GONE);
      }

      recordTimeLayout.setVisibility(View.GONE);
      cameraSettingRecordView.setVisibility(View.GONE);
    }
  }

  /**
   * Name set by setArSticker and consumed once by applyArSticker, together with arStickerType and
   * arStickerPending.
   */
  String arStickerName;

  /**
   * true also tints the top icons black with a black ring (as for 1:1) and hides the ratio,
   * settings and gallery icons. false only shows those three icons again. Called with true for
   * LIVE and after a live clip.
   */
  private void setCaptureModeUi(boolean isPhoto) {
    if (isPhoto) {
      PasterViewUtils.tintIcon(R.mipmap.camera_photo_icon, R.color.icon_black, titlePhotoView, context);
      PasterViewUtils.tintIcon(R.mipmap.preview_1_1_icon, R.color.icon_black, previewSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_beauty_black_icon, R.color.icon_black, beautyIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_filter_black_icon, R.color.icon_black, filterIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_paster_black_icon, R.color.icon_black, pasterIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_switch_black_icon, R.color.icon_black, cameraSwitchView, context);
      updateHomeIcon(false);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_black, cameraSettingView, context);
      recordBtn.setCricleColor(Color.BLACK);
    }
    previewSettingView.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
    cameraSettingView.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
    titlePhotoView.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
  }

  /**
   * Returns null once the fragment has no activity.
   */
  private HomeActivity getHomeActivity() {
    if (getBaseActivity() != null) {
      return (HomeActivity) getBaseActivity();
    } else {
      return null;
    }
  }

  /**
   * The icon choice depends on the host's otherIn() and the tint on the flag. White is used over
   * the 9:16 and 3:4 previews, black for 1:1.
   */
  private void updateHomeIcon(boolean white) {
    if (white) {
      if (getHomeActivity() != null && getHomeActivity().otherIn()) {
        PasterViewUtils.tintIcon(R.mipmap.home_icon, R.color.white, homePageView, context);
      } else {
        PasterViewUtils.tintIcon(R.mipmap.home_page_whitle_icon, R.color.white, homePageView, context);
      }
    } else {
      if (getHomeActivity() != null && getHomeActivity().otherIn()) {
        PasterViewUtils.tintIcon(R.mipmap.home_icon, R.color.icon_black, homePageView, context);
      } else {
        PasterViewUtils.tintIcon(R.mipmap.home_page_whitle_icon, R.color.icon_black, homePageView, context);
      }
    }
  }

  /**
   * Reads the stored toggles, with every toggle off and previewType 0 by default, and reflects
   * them in the UI. switchGridlines flips the grid, so it is called once and only when the stored
   * value is on.
   */
  private void loadSettings() {
    touchEnabled = PrefsUtil.getBoolean(context, "take_photo_touch", false);
    previewType = PrefsUtil.getInt(context, "camera_preview_type", 0);
    delaySeconds = PrefsUtil.getInt(context, "take_photo_delayed", 0);
    lightEnabled = PrefsUtil.getBoolean(context, "preview_light", false);
    boolean grid = PrefsUtil.getBoolean(context, "preview_grid_line", false);
    updatePreviewMode();
    updateDelayIcon();
    int touchIconColor =
        touchEnabled ? R.color.icon_selector_tint : R.color.icon_white;
    PasterViewUtils.tintIcon(R.mipmap.camera_touch_icon, touchIconColor, touchIconView, context);
    int touchTextColor = touchEnabled ? R.color.main_color : R.color.colorWhite;
    touchText.setTextColor(getResources().getColor(touchTextColor));

    int gridIconColor = grid ? R.color.icon_selector_tint : R.color.icon_white;
    PasterViewUtils.tintIcon(R.mipmap.camera_grid_icon, gridIconColor, gridIconView, context);
    int gridTextColor = grid ? R.color.main_color : R.color.colorWhite;
    gridText.setTextColor(getResources().getColor(gridTextColor));
    customPreview.setCropMode(previewType);
    if (grid) {
      customPreview.switchGridlines();
    }
  }

  /**
   * 3 and 6 get their own highlighted icons. Any other value, including 0, shows the plain off
   * icon.
   */
  private void updateDelayIcon() {
    if (delaySeconds == 3) {
      delayIconView.setImageResource(R.mipmap.take_photo_delayed_3);
      delayText.setTextColor(getResources().getColor(R.color.main_color));
    } else if (delaySeconds == 6) {
      delayIconView.setImageResource(R.mipmap.take_photo_delayed_6);
      delayText.setTextColor(getResources().getColor(R.color.main_color));
    } else {
      delayText.setTextColor(getResources().getColor(R.color.colorWhite));
      delayIconView.setImageResource(R.mipmap.take_photo_delayed_icon);
    }
  }

  /**
   * Applies previewType to the icons, the filter panel (square or tall output) and the bottom bar,
   * passing the live item id in LIVE and -1 otherwise.
   */
  private void updatePreviewMode() {

    updateRatioIcons();

    //生成图形是方形还是长方形
    filterControlView.changePreviewMode(previewType);

    if (recordMode == CameraMode.LIVE) {
      bottomView.changeMode(previewType, R.id.take_live_mode);
    } else {
      bottomView.changeMode(previewType, -1);
    }
  }

  /**
   * Over the 9:16 (0) and 3:4 (1) previews the icons are white, and over 1:1 (2) they are black.
   * For 3:4 the three panel icons depend on bottomView.isReSetMagrin(). Only 9:16 gets a white
   * ring. Other previewType values change nothing.
   */
  private void updateRatioIcons() {

    if (previewType == 1) {
      if (bottomView.isReSetMagrin()) {
        PasterViewUtils.tintIcon(R.mipmap.camera_beauty_black_icon, R.color.icon_white, beautyIconView, context);
        PasterViewUtils.tintIcon(R.mipmap.camera_filter_black_icon, R.color.icon_white, filterIconView, context);
        PasterViewUtils.tintIcon(R.mipmap.camera_paster_black_icon, R.color.icon_white, pasterIconView, context);
      } else {
        PasterViewUtils.tintIcon(R.mipmap.camera_beauty_black_icon, R.color.icon_black, beautyIconView, context);
        PasterViewUtils.tintIcon(R.mipmap.camera_filter_black_icon, R.color.icon_black, filterIconView, context);
        PasterViewUtils.tintIcon(R.mipmap.camera_paster_black_icon, R.color.icon_black, pasterIconView, context);
      }
      PasterViewUtils.tintIcon(R.mipmap.preview_3_4_icon, R.color.icon_white, previewSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_photo_icon, R.color.icon_white, titlePhotoView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_switch_black_icon, R.color.icon_white, cameraSwitchView, context);
      updateHomeIcon(true);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_white, cameraSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_white, cameraSettingRecordView, context);
      recordBtn.setCricleColor(Color.BLACK);
    } else if (previewType == 2) {
      PasterViewUtils.tintIcon(R.mipmap.camera_photo_icon, R.color.icon_black, titlePhotoView, context);
      PasterViewUtils.tintIcon(R.mipmap.preview_1_1_icon, R.color.icon_black, previewSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_beauty_black_icon, R.color.icon_black, beautyIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_filter_black_icon, R.color.icon_black, filterIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_paster_black_icon, R.color.icon_black, pasterIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_switch_black_icon, R.color.icon_black, cameraSwitchView, context);
      updateHomeIcon(false);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_black, cameraSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_black, cameraSettingRecordView, context);
      recordBtn.setCricleColor(Color.BLACK);
    } else if (previewType == 0) {
      PasterViewUtils.tintIcon(R.mipmap.preview_9_16_icon, R.color.icon_white, previewSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_beauty_black_icon, R.color.icon_white, beautyIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_filter_black_icon, R.color.icon_white, filterIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_paster_black_icon, R.color.icon_white, pasterIconView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_photo_icon, R.color.icon_white, titlePhotoView, context);
      PasterViewUtils.tintIcon(R.mipmap.camera_switch_black_icon, R.color.icon_white, cameraSwitchView, context);
      updateHomeIcon(true);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_white, cameraSettingView, context);
      PasterViewUtils.tintIcon(R.mipmap.setting_icon, R.color.icon_white, cameraSettingRecordView, context);
      recordBtn.setCricleColor(Color.WHITE);
    }
  }


  /**
   * Advances 0→1→2→0 (9:16→3:4→1:1→9:16) and stores each step. The timer text is white only on
   * 9:16. Example: at 2 it switches to the 9:16 crop and stores 0.
   */
  private void switchPreviewCrop(boolean reSetCamera) {

    if (previewType == 0) {
      customPreview.setCropMode(CustomPreview.CropRatio.RATTO_3_4);
      PrefsUtil.putInt("camera_preview_type", 1);
      previewType = 1;
      recordTimeText.setTextColor(Color.BLACK);
    } else if (previewType == 1) {
      customPreview.setCropMode(CustomPreview.CropRatio.RATIO_1_1);
      PrefsUtil.putInt("camera_preview_type", 2);
      previewType = 2;
      recordTimeText.setTextColor(Color.BLACK);
    } else if (previewType == 2) {
      customPreview.setCropMode(CustomPreview.CropRatio.RATTO_9_16);
      PrefsUtil.putInt("camera_preview_type", 0);
      previewType = 0;
      recordTimeText.setTextColor(Color.WHITE);
    }

    updatePreviewMode();
    if (reSetCamera) {
      customPreview.asyncSwitchCamera(true);
    }
  }

  private int countdown;

  /**
   * The +1 offsets the decrement each tick makes before showing the number, and the first tick is
   * sent at once, so the full delay appears immediately. The queue is cleared first, dropping
   * pending message 5 and any delayed hidePage runnable.
   */
  private void startCountdown() {
    countdown = delaySeconds + 1;
    handler.removeCallbacksAndMessages(null);
    Message msg = handler.obtainMessage(1);
    handler.sendMessage(msg);
  }

  /**
   * Blocks the panel buttons until hideOpenPanel or a countdown tick clears panelShowing.
   */
  @Override
  public void onInvisible() {
    panelShowing = true;
  }

  /**
   * Forwards source changes to the sticker panel.
   */
  @Override
  public void onOptionChanged(String sourceCategory, boolean newSource) {
    super.onOptionChanged(sourceCategory, newSource);

    if (pasterControlView != null) {
      pasterControlView.refleshDatas(sourceCategory, newSource);
    }
  }

  /**
   * Filter updates are applied at once. Sticker updates are applied only while the fragment is not
   * resumed.
   */
  public void onResourceUpdate(int type) {
    if (type == ResourceType.FILTER.getId()) {
      if (filterControlView != null) {
        filterControlView.updateResource();
      }
    } else if (type == ResourceType.AR_STICKER.getId()) {
      if (pasterControlView != null && !isResumed()) {
        pasterControlView.updateResource();
      }
    }
  }

  /**
   * 懒加载, 用于更新贴纸列表
   */
  public void lazyInit() {
    // Refreshes the sticker panel's list from its resources, if the panel exists.
    if (pasterControlView != null) {
      pasterControlView.updateResource();
    }
  }

  /**
   * 10001 selects the returned filter by name and category. 10005 records the sticker as pending
   * for applyArSticker and also hands it to the sticker panel. The pending entry is recorded even
   * when the name is empty, though only a non-empty name is applied to the panel.
   */
  public void onEditResult(int editResultCode, Intent data) {
    if (editResultCode == 10001) {
      if (filterControlView != null) {
        String res = EditIntentHelper.getResName(data);
        FilterCategory filterCategory = EditIntentHelper.getFilterCategory(data);
        if (!TextUtils.isEmpty(res)) {
          filterControlView.selectFilter(res, filterCategory);
        }
      }
    } else if (editResultCode == 10005) {
      if (pasterControlView != null) {
        String res = EditIntentHelper.getResName(data);
        int sourceOption = EditIntentHelper.getSourceOption(data);
        setArSticker(sourceOption, res);
        if (!TextUtils.isEmpty(res)) {
          pasterControlView.setApplyDownLoadPaster(sourceOption, res);
        }
      }
    }
  }

  /**
   * Resets the panel's selection view before sliding it in. Does nothing while panelShowing is
   * set.
   */
  public void showPasterPanel() {
    if (!panelShowing) {
      recordTimeLayout.setVisibility(View.GONE);
      pasterControlView.setNormalSelect();
      AnimUtil.toggleRecordLayout(true, recordLayout, context);

      AnimUtil.startAnim(pasterControlView, context, R.anim.anim_gallery_show, View.VISIBLE, this);
      AnimUtil.startAnim(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
    }
  }

  /**
   * Closes only the first visible panel, checking beauty, then filter, then sticker, by reversing
   * the open animations. A paused recording (STOP) gets its timer back. panelShowing is cleared on
   * every path, and the return value tells whether a panel was closed.
   */
  private boolean hideOpenPanel() {
    // If panels were not open return false
    boolean panelShow = true;
    if (beautyControlView.getVisibility() == View.VISIBLE) {
      AnimUtil.toggleRecordLayout(false, recordLayout, context);
      AnimUtil.startAnim(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);
      AnimUtil.startAnim(beautyControlView, context, R.anim.fast_faded_out, View.GONE, null);
      if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
        recordTimeLayout.setVisibility(View.VISIBLE);
      }

      panelShowing = false;
    } else if (filterControlView.getVisibility() == View.VISIBLE) {
      AnimUtil.toggleRecordLayout(false, recordLayout, context);
      AnimUtil.startAnim(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);
      AnimUtil.startAnim(filterControlView, context, R.anim.fast_faded_out, View.GONE, null);
      if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
        recordTimeLayout.setVisibility(View.VISIBLE);
      }
      panelShowing = false;
    } else if (pasterControlView.getVisibility() == View.VISIBLE) {
      AnimUtil.toggleRecordLayout(false, recordLayout, context);

      AnimUtil.startAnim(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);
      AnimUtil.startAnim(pasterControlView, context, R.anim.fast_faded_out, View.GONE, null);
      if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
        recordTimeLayout.setVisibility(View.VISIBLE);
      }
      panelShowing = false;
    } else {
      panelShow = false;
      panelShowing = false;
    }
    return panelShow;
  }

  /**
   * Returns whether the menu was open, after closing it.
   */
  private boolean hideSettingMenu() {
    if (settingMoreView.getVisibility() == View.VISIBLE) {
      settingMoreView.setVisibility(View.GONE);
      return true;
    }

    return false;
  }

  /**
   * Applies the crop for the current mode without moving the ratio cycle. A previewType outside
   * 0–2 leaves the crop as it is.
   */
  public void updateCropMode() {
    if (recordMode == CameraMode.LIVE) {
      customPreview.setCropMode(CustomPreview.CropRatio.LIVE);
    } else {
      if (previewType == 1) {
        customPreview.setCropMode(CustomPreview.CropRatio.RATTO_3_4);
      } else if (previewType == 2) {
        customPreview.setCropMode(CustomPreview.CropRatio.RATIO_1_1);
      } else if (previewType == 0) {
        customPreview.setCropMode(CustomPreview.CropRatio.RATTO_9_16);
      }
    }
  }

  /**
   * Only while attached: keeps the screen on, reapplies beauty levels and the page-type layout,
   * marks the preview selected, starts its sensor control, resumes the camera, and then applies
   * any pending sticker or filter.
   */
  public void showPage() {
    if (getHomeActivity() != null && isAdded()) {
      homeActivity = ((HomeActivity) getBaseActivity());
      homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      initBeautyValues();
      updateViewsForPageType();
      if (customPreview != null) {
        customPreview.setPageSelected(true);
        if (customPreview.mSensorControler != null) {
          customPreview.mSensorControler.start();
        }
        customPreview.onResume();
        applyArSticker();
      }
    }
  }

  /**
   * One-shot: the pending flag is cleared before the page-type check, so a request arriving under
   * other page types is dropped. Type -1 opens the filter panel on the named filter. Any other
   * type applies the named sticker with source option -10 and opens the sticker panel.
   */
  private void applyArSticker() {
    if (arStickerPending) {
      arStickerPending = false;
      if (pageType == 5 || pageType == 101
          || pageType == 102) {
        if (arStickerType == -1) {
          showFilterPanel();
          filterControlView.setApplyData(arStickerName);
        } else {
          Logger.debug("TAG", "----------------------applyArSticker:" + arStickerName);
          pasterControlView.setApplyData(-10, arStickerName);
          showPasterPanel();
        }
      }
    }
  }

  /**
   * Acts only when this is the selected pager page. It hides the system bars, resumes the camera,
   * and reapplies the page-type layout only when the button shows no progress, so a paused
   * recording keeps its controls.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (isSelected()) {
      getBaseActivity().hideBottomUIMenu();
      if (homeActivity != null) {
        homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      if (customPreview != null) {
        if (customPreview.mSensorControler != null) {
          customPreview.mSensorControler.start();
        }
        customPreview.setPageSelected(true);
        customPreview.onResume();
        if (recordBtn.getSecond() == 0) {
          updateViewsForPageType();
        }

        applyArSticker();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * A running recording is stopped through startVideo's toggle before the camera is paused.
   * Pausing happens only for the selected page.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (recordBtn.getmRecordStatus() == RecordStatus.RECORDING) {
      startVideo();
    }
    if (isSelected() && customPreview != null) {
      if (customPreview.mSensorControler != null) {
        customPreview.mSensorControler.stop();
      }
      customPreview.onPause();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Beauty levels are applied again whenever the page becomes visible.
   */
  @Override public void onVisible() {
    super.onVisible();
    initBeautyValues();
  }

  /**
   * Releases the preview, stops orientation callbacks, and drops every pending message and
   * runnable so that nothing reaches the fragment after it is destroyed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (customPreview != null) {
      customPreview.destroy();
    }

    orientationListener.disable();
    handler.removeCallbacksAndMessages(null);
  }

  private OrientationEventListener orientationListener;
  private ImageView homePageView;
  private ImageView previewSettingView;
  private ImageView cameraSettingView;
  private ImageView titlePhotoView;
  private ImageView cameraSwitchView;
  private ImageView cameraSettingRecordView;
  private CameraSettingView settingMoreView;
  private BeautyControlView beautyControlView;
  private FilterControlView filterControlView;
  private PasterControlView pasterControlView;
  private ImageView beautyIconView;
  private ImageView filterIconView;
  private ImageView pasterIconView;
  private CustomPreview customPreview;
  private CameraButtomView bottomView;
  private View recordIndicatorView;
  private TextView recordTimeText;
  private RecordBtn recordBtn;
  private RelativeLayout recordLayout;
  private ImageView touchIconView;
  private ImageView gridIconView;
  private TextView touchText;
  private TextView gridText;
  private View clickView;
  private ImageView delayIconView;
  private TextView delayText;
  private ImageView lightIconView;
  private TextView lightText;
  private LinearLayout recordTimeLayout;  // Record time
  private TextView delayTimeText;
  private ImageView loadingIconView;
  private AcromTextView liveRecordText;
  /**
   * Loaded on first use in setLoading and reused after that.
   */
  private Animation rotateAnimation;
  /**
   * Photo delay in seconds, normally 0, 3 or 6. Stored as take_photo_delayed.
   */
  private int delaySeconds;

  /**
   * Top and panel icons rotated together when the snapped orientation changes.
   */
  private List<View> iconViews;

  /**
   * Acts only while visible. In VIDEO each press first stops a running recording, and then deletes
   * one segment per press while any remain. After that, a press returns the host pager to page 0.
   */
  public void onBackPressed() {
    if (isVisible()) {
      if (recordMode == CameraMode.VIDEO) {
        if (recordBtn.getmRecordStatus() == RecordStatus.RECORDING) {
          startVideo();
          return;
        }
        if (totalRecordTime != 0) {
          deleteLastSegment();
          return;
        }
      }

      ((HomeActivity) getBaseActivity()).mVpMain.setCurrentItem(0);
    }
  }


  /**
   * The camera is paused and released at once and pageType falls back to 100. The UI reset runs
   * 500 ms later on the handler: it resets the mode UI, clears the sticker and filter, closes
   * panels and sets the host camera type to 100. Any removeCallbacksAndMessages(null) before then
   * cancels that runnable, and its exceptions are only printed.
   */
  public void hidePage() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          if (getActivity() != null) {
            if (recordMode == CameraMode.LIVE) {
              setCaptureModeUi(true);
              customPreview.setCropMode(CustomPreview.CropRatio.LIVE);
              titlePhotoView.setVisibility(View.GONE);
            } else if (recordMode == CameraMode.VIDEO) {
              resetRecordState();
              titlePhotoView.setVisibility(View.VISIBLE);
            }

            settingMoreView.setVisibility(View.GONE);
            pasterControlView.clearPaster();

            // An initialised filter panel resets itself. Otherwise a plain GPUImageFilter is set
            // on the preview directly.
            if (filterControlView.hasInit()) {
              filterControlView.reSet();
            } else {
              customPreview.setFilter(new GPUImageFilter());
            }

            hideOpenPanel();
            ((HomeActivity) getBaseActivity()).setCameraType(100);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }, 500);

    if (customPreview != null) {
      customPreview.setPageSelected(false);

      if (customPreview.mSensorControler != null) {
        customPreview.mSensorControler.stop();
      }
      customPreview.onPause();
      customPreview.asyncReleaseCamera();
    }

    pageType = 100;
  }

  /**
   * Pager selection drives camera start (showPage) and release (hidePage).
   */
  @Override public void markSelected() {
    super.markSelected();
    showPage();
  }

  @Override public void markUnselected() {
    super.markUnselected();
    hidePage();
  }

  /**
   * -2 until setArSticker runs. In applyArSticker, -1 means the name is a filter, and any other
   * value means a sticker.
   */
  int arStickerType = -2;
  boolean arStickerPending = false;

  /**
   * Only stores the request. It takes effect on the next showPage or onStart of the selected page.
   */
  public void setArSticker(int type, String name) {
    arStickerType = type;
    arStickerName = name;
    arStickerPending = true;
  }

  /**
   * Read by the layout, photo routing, close button and applyArSticker logic. hidePage sets it
   * back to 100.
   */
  public void setPageType(int pageType) {
    this.pageType = pageType;
  }

  private int pageType;

  /**
   * Runs on a new thread. A single segment is previewed as is, and more are joined into
   * combinevideo.mp4 under SAVE_PATH, which each join overwrites. The preview uses request 245,
   * handled in onActivityResult. The spinner is hidden on the UI thread after success or an
   * IOException, and no other exception is caught.
   */
  private void combineAndPreview() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          FaceUnityUtil.createDirs(StoragePaths.SAVE_PATH);
          combinedVideoPath = StoragePaths.SAVE_PATH + "combinevideo.mp4";
          if (recordedPaths.size() == 1) {
            combinedVideoPath = recordedPaths.get(0);
          } else {
            VideoConcat.concat(recordedPaths, combinedVideoPath);
          }

          if (combinedVideoPath != null) {
            reportVideoFinish();
            Intent intent = new Intent(getBaseActivity(), PreviewActivity.class);
            intent.putExtra("previewPath", combinedVideoPath);
            intent.putExtra("previewType", 1);
            startActivityForResult(intent, 245);
            setScrollEnabled(false);

            getBaseActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                setLoading(false);
              }
            });
          }
        } catch (IOException ex) {
          ex.printStackTrace();
          getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              setLoading(false);
            }
          });
        }
      }
    }).start();
  }

  /**
   * Last output handed to the video preview: either the only segment or the joined file.
   */
  private String combinedVideoPath;

  /**
   * The same settings as reportPhotoEvent under keys without the Photo prefix, with the same ratio
   * labels and raw beauty levels.
   */
  private void reportVideoFinish() {
    Map<Object, Object> paramsMap = new HashMap<>();

    String preview =
        previewType == 0 ? "PREVIEW_16_9"
            : previewType == 1 ? "PREVIEW_3_4" : "PREVIEW_1_1";
    paramsMap.put("ProportionCli", preview);
    paramsMap.put("LightCli", lightEnabled ? "ON" : "OFF");
    paramsMap.put("GridCli", gridEnabled ? "ON" : "OFF");
    paramsMap.put("TimeCli", delaySeconds);
    paramsMap.put("TouchCli", touchEnabled ? "ON" : "OFF");
    paramsMap.put("CameraCli", customPreview.isFrontCamera() ? "Front" : "Rear");
    paramsMap.put("ShootStickersUsed", pasterControlView.PASTER_NAME);
    paramsMap.put("SkinUse", PrefsUtil.getInt(context, "beauty_face_skin", 3));
    paramsMap.put("EnlargeUse", PrefsUtil.getInt(context, "beauty_face_enlarge", 2));
    paramsMap.put("FaceliftUse", PrefsUtil.getInt(context, "beauty_face_lift", 2));
    paramsMap.put("ShootFilterUsed", filterControlView.getFilterParams());
    String eventExt = gson.toJson(paramsMap);
    TalkingDataTracker
        .onEventWithMap(getBaseActivity(), "VideoFinishEnt",
            "VideoFinishEnt", paramsMap, eventExt);
  }

  /**
   * Live clips report only the camera facing, sticker, beauty levels and filter.
   */
  private void reportLiveFinish() {
    Map<Object, Object> paramsMap = new HashMap<>();

    paramsMap.put("LiveCameraCli", customPreview.isFrontCamera() ? "Front" : "Rear");
    paramsMap.put("ShootStickersUsed", pasterControlView.PASTER_NAME);
    paramsMap.put("SkinUse", PrefsUtil.getInt(context, "beauty_face_skin", 3));
    paramsMap.put("EnlargeUse", PrefsUtil.getInt(context, "beauty_face_enlarge", 2));
    paramsMap.put("FaceliftUse", PrefsUtil.getInt(context, "beauty_face_lift", 2));
    paramsMap.put("ShootFilterUsed", filterControlView.getFilterParams());
    String eventExt = gson.toJson(paramsMap);
    TalkingDataTracker
        .onEventWithMap(getBaseActivity(), "LiveFinishEnt",
            "LiveFinishEnt", paramsMap, eventExt);
  }

  /**
   * Hiding the spinner also schedules, 500 ms later, a return to the paused STOP controls and a
   * recordBtn.deleteOne() call, so the segments stay available after the preview opens.
   */
  public void setLoading(boolean loading) {
    if (rotateAnimation == null) {
      rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
    }
    if (loading) {
      loadingIconView.setVisibility(View.VISIBLE);
      loadingIconView.startAnimation(rotateAnimation);
    } else {
      loadingIconView.clearAnimation();
      loadingIconView.setVisibility(View.GONE);

      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          recordBtn.setRecordStatus(RecordStatus.STOP);
          recordBtn.deleteOne();
          bottomView.stopView();
          homePageView.setVisibility(View.VISIBLE);
          cameraSettingRecordView.setVisibility(View.GONE);
        }
      }, 500);
    }
  }

  private boolean gridEnabled;

  /**
   * Layout inflated by the base fragment.
   */
  @Override
  protected int getLayoutId() {
    return R.layout.fragment_camera_control;
  }
}
