/*
 * Hosts a camera preview drawn through a GL surface, with an overlay that masks everything outside
 * a crop frame. Camera open, release, torch, switching and retries are queued as numbered messages
 * to a dedicated "camera" HandlerThread. Layout and visibility changes are posted back to the UI
 * thread through the Activity given to setActivity. Preview frames pass through a filter group of
 * OES, brightness, an optional extra filter and the FaceUnity filter, which also receives the raw
 * preview bytes and the SurfaceTexture. Touch, pinch and sensor events drive focus, metering, zoom
 * and a brightness slider, while crop-ratio changes resize the touch layer and animate the crop
 * rectangle. onFinishInflate must run before any camera call, and onPause, onResume and destroy
 * tear down and rebuild the camera and FaceUnity state.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.anim.Api14CropAnimator;
import com.miritix.camera.android.anim.CropAnimator;
import com.miritix.camera.android.anim.CropAnimatorListener;
import com.miritix.camera.android.anim.LegacyCropAnimator;
import com.miritix.camera.android.filter.renderer.FilterFrameListener;
import com.miritix.camera.android.filter.renderer.PreviewFrameListener;
import com.miritix.camera.android.filter.renderer.CameraRenderer;
import com.miritix.camera.android.filter.renderer.VideoRecordListener;
import com.miritix.camera.android.filter.core.GPUCameraFUFilter;
import com.miritix.camera.android.filter.core.GPUImageBrightnessFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageOESFilter;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.shoot.storage.CameraMode;
import com.miritix.camera.android.shoot.storage.SensorController;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.util.CameraSizeUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.DeviceUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.faceunity.FURenderer;
import com.miritix.camera.faceunity.FURendererRegistry;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 相机预览 View，使用 OpenGL 渲染预览画面
 */

public class CustomPreview extends RelativeLayout implements PreviewFrameListener{
    public static final String TAG = "CustomPreview";
    /**
     * Volatile because it is read and flipped on the camera thread while UI-thread callers such as
     * isFrontCamera and takePicture also read it.
     */
    public volatile int mCameraID = 1; // 0：后置 1：前置

    /**
     * Main-thread handler that holds the view only weakly, so a queued message cannot keep a
     * detached preview alive. Message 1 runs the crop-rectangle animation that animateCropRect
     * prepared.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CustomPreview> previewRef;

        public MyHandler(CustomPreview view) {
            super();
            previewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final CustomPreview paramView = previewRef.get();
            if (paramView == null) {
                return;
            }
            // Message 1 is sent by animateCropRect after it has filled animStartRect, animEndRect
            // and the four deltas; those fields must be set before this runs.
            if( msg.what == 1 ) {
                final CropAnimator animator = paramView.getAnimator();// 实例化动画对象
                animator.setListener(new CropAnimatorListener() {
                    @Override
                    public void onStart() {
                        paramView.animating = true;
                    }
                    @Override
                    public void onUpdate(float f) {
                        // Linear interpolation of each edge by the animator fraction f. For
                        // example, a left edge at 0 with deltaLeft 180 gives 90 at f = 0.5.
                        paramView.cropRect = new RectF(paramView.animStartRect.left + paramView.deltaLeft * f,
                                paramView.animStartRect.top + paramView.deltaTop * f,
                                paramView.animStartRect.right + paramView.deltaRight * f,
                                paramView.animStartRect.bottom + paramView.deltaBottom * f);
                        paramView.invalidate();
                    }
                    @Override
                    public void onEnd() {
                        // Snaps to the exact target so float rounding in the last update cannot
                        // leave the frame slightly off.
                        paramView.cropRect = paramView.animEndRect;
                        paramView.animating = false;
                    }
                });
                // The animation always lasts 100 ms here, and the animator is shared, so a later
                // call reuses the same instance and replaces its listener.
                animator.start(100L);
            }
            super.handleMessage(msg);
        }
    }

    private Camera camera;
    /**
     * Filled by Camera.getCameraInfo in openCamera; its orientation feeds
     * setCameraDisplayOrientation.
     */
    private Camera.CameraInfo cameraInfo  = new Camera.CameraInfo();
    private Context context;
    private Camera.Parameters cameraParameters; // 相机的参数列
    /**
     * Guards openCamera against a second open; it is set only after Camera.open succeeds and
     * cleared in releaseCamera.
     */
    private volatile boolean cameraOpened = false;
    private CustomGLSurfaceView glSurfaceView; // Note：render with opengl
    private CameraRenderer renderer;

    private GPUImageBrightnessFilter brightnessFilter; // 亮度滤镜
    private GPUImageOESFilter oesFilter; // Note: OES 外部纹理滤镜
    private GPUCameraFUFilter fuFilter; // FaceUnity 组件的 混合滤镜

    private HandlerThread cameraThread;
    /**
     * Serial queue for camera work: 1 open, 2 release, 4 torch off, 5 switch, 6 torch on then
     * shoot, 7 retry. Because every message runs in order on one thread, an open and a release
     * cannot overlap.
     */
    private Handler cameraHandler; // 打开/关闭 摄像头 的线程

    private CameraMode cameraMode = CameraMode.PHOTO; // 拍照 or 视频
    /**
     * Last value passed to Camera.setDisplayOrientation, in degrees 0, 90, 180 or 270; focus-area
     * mapping and FaceUnity rotation read it.
     */
    private int   displayOrientation; // 相机显示的 方向
    /**
     * Shared by the crop animation, the brightness-bar hide timer, focus unlock and delayed focus
     * tasks; removeCallbacksAndMessages(null) on it clears all of them together.
     */
    public  Handler mHandler = new MyHandler(this);

    // 用于记录Layout的参数
    private RelativeLayout touchSurface;
    /**
     * The touch layer's params; applyCropMode edits topMargin and applyPreviewLayout edits the
     * size, then reapplies them, so both methods mutate this same object.
     */
    private LayoutParams layoutParams;

    // 对焦框
    private FocusView focusView;
    /**
     * Last focus region in view pixels. Once set, sensor-triggered refocus reuses it instead of
     * the screen centre.
     */
    Rect focusRect = null;
    private int focusX = ScreenUtil.screenWidth / 2;
    private int focusY = ScreenUtil.screenHeight / 2;
    /**
     * Cleared by resetBrightnessBar so that programmatically setting progress to 50 does not buzz;
     * set back to true when the slider leaves the 48 to 52 dead zone.
     */
    boolean vibrateEnabled = true;
    private AppCompatSeekBar brightnessSeekBar;
    private Vibrator vibrator;

    public SensorController mSensorControler;
    /**
     * Set by the owner when this page is current; surface callbacks and open retries act only
     * while it is true.
     */
    private boolean pageSelected        = false; // 是否为当前页
    private int previewWidth, previewHeight;

    // 传感器回调：重新对焦
    private SensorController.SensorListener sensorListener = new SensorController.SensorListener() {
        @Override
        public void onMoved() {
            focusAtCenter();
        }
    };

    /**
     * After a successful focus, cancelAutoFocus frees the lens to refocus. On success or failure,
     * the sensor focus lock is released one second later so movement can trigger a new focus.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success && CustomPreview.this.camera != null) {
                CustomPreview.this.camera.cancelAutoFocus();
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSensorControler.unlockFocus();
                }
            }, 1000L);
        }
    };

    /**
     * Scale factor from the previous pinch event; handlePinchZoom compares against it to decide
     * zoom in or out. Reset to 0 whenever the camera is opened, switched or stopped.
     */
    private float lastScaleFactor  = 0.0f;
    /**
     * Zoom step from 0 to 100 that applyZoom scales to the camera's own max zoom.
     */
    private int   zoomLevel        = 0;
    public CustomPreview(@NonNull Context context) {
        this(context, null);
    }

    public CustomPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize(context, attrs);
    }

    /**
     *  初始化 相关的组件
     */
    @Override
    protected void onFinishInflate() {
        // Child views are looked up here, so every camera, focus and brightness method needs
        // inflation to have finished first.
        super.onFinishInflate();
        glSurfaceView = (CustomGLSurfaceView) findViewById(R.id.custom_surface);
        touchSurface  = (RelativeLayout) findViewById(R.id.touch_surface_view);
        focusView     = (FocusView) findViewById(R.id.focus_view);
        brightnessSeekBar = (AppCompatSeekBar) findViewById(R.id.brightness_seekbar);
        layoutParams = (LayoutParams)touchSurface.getLayoutParams();


        // The renderer is bound to the GL view before filters are set so the filter group has a
        // surface to draw to.
        renderer = new CameraRenderer(context);
        mSensorControler = SensorController.getInstance(getContext());
        renderer.setGLSurfaceView(glSurfaceView); // 与 CameraRenderer 中数据 - 视图关联

        setFocusable(true);
        setClickable(true);

        // Filter order matters: OES converts the external camera texture first, brightness adjusts
        // it, and FaceUnity runs last on the adjusted image.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        oesFilter = new GPUImageOESFilter();
        // getFURenderer may have created fuFilter already, so an existing one is kept.
        if (fuFilter == null) {
            fuFilter = new GPUCameraFUFilter();
        }
        brightnessFilter = new GPUImageBrightnessFilter();
        group.addFilter(oesFilter);
        group.addFilter(brightnessFilter);
        group.addFilter(fuFilter);
        renderer.setFilter(group,false); // 将以上滤镜合并
        renderer.setPreviewFrameListener(this); // 预览帧回调

        // The camera opens only once the GL surface exists; see SurfaceCallback.
        glSurfaceView.getHolder().addCallback(new SurfaceCallback());
        mSensorControler.addListener(sensorListener);

        cameraThread = new HandlerThread("camera");
        cameraThread.start();

        // Runs on the camera thread's looper; when getTarget() yields null the message is dropped.
        cameraHandler = new SafeHandler<CustomPreview>(this,
                cameraThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CustomPreview cameraView = getTarget();

                if (cameraView == null)
                    return;

                if (msg.what == 1) {
                    cameraView.openCamera();
                    AnalyticsTracker.onEvent(cameraView.getContext(), "PhotopageEnt");
                } else if (msg.what == 2) {
                    cameraView.releaseCamera();
                } else if (msg.what == 4) {
                    cameraView.takePhotoTorchOFF();
                } else if (msg.what == 5) {
                    // The boolean chooses between reconfiguring the current camera (true) and
                    // closing and reopening the other one (false); see switchCamera.
                    Boolean isCapture = (Boolean) msg.obj;
                    cameraView.switchCamera(isCapture);
                } else if (msg.what == 6) {
                    // The torch is turned on first, then the renderer captures, all on the camera
                    // thread so the parameter change is queued ahead of the shot.
                    cameraView.takePhotoTorchON();
                    FilterFrameListener filterFrameListener = (FilterFrameListener) msg.obj;
                    cameraView.doTakePicture(filterFrameListener);
                } else if (msg.what == 7) {
                    // The retry from openCamera goes through switchCamera(false), which releases,
                    // toggles mCameraID between 0 and 1, and opens again.
                    asyncSwitchCamera(false);
                }
            }
        };
        focusView.setOnFocusChangeListener(new FocusView.OnFocusListener() {
            @Override
            public void onFocus(Rect r, boolean saveAeGridlineSwitch) {
                // A tap-to-focus stores the rect and focuses immediately, with no delay.
                startFocus(r, false,false);
            }
            @Override
            public void onScale(ScaleGestureDetector gestureDetector) {
                handlePinchZoom(gestureDetector);
            }
            @Override
            public boolean onTap() {
                // The recording listener may consume the tap; only an unconsumed tap shows the
                // brightness bar.
                boolean result = false;
                if (recordingListener != null)
                    result = recordingListener.onPreviewTouch();

                if (!result) {
                    showBrightnessBar();
                }
                return result;
            }
            @Override
            public void onRelease() {

            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 48 to 52 counts as neutral. The thumb and track switch to the centred
                // style and the phone vibrates 50 ms, once per entry, because the swap runs only
                // when the current thumb differs.
                if (progress > 47 && progress < 53) {
                    if (brightnessSeekBar.getThumb().getConstantState() != getResources().getDrawable(
                            R.mipmap.brightness_icon_yellow).getConstantState()) {
                        // 切换 SeekBar 的拖动图标
                        brightnessSeekBar.setThumb(getResources().getDrawable(R.mipmap.brightness_icon_yellow));
                        // SeekBar中间 调整 bar 的背景
                        Drawable bar = getResources().getDrawable(R.drawable.bg_adjust_middle_seek_bar);
                        // The old bounds are copied onto the new progress drawable so the track
                        // keeps its size after the swap.
                        Rect rect = brightnessSeekBar.getProgressDrawable().getBounds();
                        brightnessSeekBar.setProgressDrawable(bar);
                        brightnessSeekBar.getProgressDrawable().setBounds(rect);

                        if (vibrator != null && vibrateEnabled) {
                            vibrator.vibrate(50);  // 震动50ms
                        }
                    }
                } else {
                    if (brightnessSeekBar.getThumb().getConstantState() != getResources().getDrawable(
                            R.mipmap.brightness_seek_icon).getConstantState()) {
                        brightnessSeekBar.setThumb(getResources().getDrawable(R.mipmap.brightness_seek_icon));
                        Drawable bar = getResources().getDrawable(R.drawable.bg_adjust_seek_bar);
                        Rect rect = brightnessSeekBar.getProgressDrawable().getBounds();
                        brightnessSeekBar.setProgressDrawable(bar);
                        brightnessSeekBar.getProgressDrawable().setBounds(rect);
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    }
                    vibrateEnabled = true;
                }
                // Maps 0 to 100 onto about -0.333 to 0.333. For example, 80 gives (80 - 50) / 150
                // = 0.2 and 20 gives -0.2.
                if (progress > 50) {  //亮度可调范围 -0.33 ~ 0.33
                    brightnessFilter.setBrightness((progress - 50) / 150.0f);
                } else {
                    brightnessFilter.setBrightness(-((50 - progress) / 150.0f));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing mHandler cancels the pending auto-hide while the user drags, and any
                // other pending task on that handler.
                mHandler.removeCallbacksAndMessages(null);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the two-second auto-hide after the drag ends.
                showBrightnessBar();
            }
        });
    }

    /**
     * Shows the slider and hides it again two seconds after the last call, because each call
     * clears and reposts the hide task.
     */
    private void showBrightnessBar() {
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setVisibility(View.VISIBLE);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessSeekBar.setVisibility(View.INVISIBLE);
                }
            }, 2000);

        }
    }

    /**
     * Must be called before camera use: layout, crop mode, visibility and error navigation all
     * post through this activity, and the vibrator comes from it.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
        vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Raw preview bytes from the renderer go to the FaceUnity filter, which needs CPU-side frames
     * alongside the GL texture.
     */
    @Override
    public void cameraData(byte[] data) {
        fuFilter.setCameraData(data);
    }

    //核心: 添加滤镜效果，叠加型
    public void setFilter(GPUImageFilter e) {
        // A new group is built on each call, so a previous extra filter is replaced by e rather
        // than kept. Passing null leaves only the fixed filters.
        GPUImageFilterGroup parent = new GPUImageFilterGroup();
        parent.addFilter(oesFilter);
        parent.addFilter(brightnessFilter);
        if (e !=null) {
            parent.addFilter(e);
        }
        parent.addFilter(fuFilter);
        renderer.setFilter(parent, false);
    }

    /**
     * Queued through renderer.runOnDraw so the texture hand-off happens in the renderer's draw
     * pass; it is called after each setUpCamera in changePreviewSize.
     */
    private void updateSurfaceTexture() {
        // 把相机的 SurfaceTexture 交给 FaceUnity 滤镜
        if (renderer != null) {
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (fuFilter != null) {
                        fuFilter.setSurfaceTexture(renderer.getSurfaceTexture());
                    }
                }
            });
        }
    }

    /**
     * 异步打开相机
     */
    public void asyncOpenCamera() {
        // Message 1 runs openCamera on the camera thread.
        cameraHandler.sendEmptyMessage(1);
    }


    /**
     * Opens a camera and sets up the preview. <br/>
     */
    private synchronized void openCamera() {
        // Zoom state is reset even when the camera is already open, so a repeated open call still
        // starts from zoom 0.
        resetZoomState();
        if ( cameraOpened )
            return;
        if (Logger.isEnabled()) {
            Logger.debug("TEST", "openCamera");
        }
        // Sizes the touch layer before open so the view dimensions used by changePreviewSize match
        // the current crop mode.
        applyPreviewLayout(); // 相机预览界面的 size、margin 确定
        try {
            camera = Camera.open(mCameraID);
            cameraOpened = true;
        } catch (Throwable e) {
            e.printStackTrace();
            cameraOpened = false;
            // Up to five retries one second apart, and only while this page is selected.
            // retryCount returns to 0 only after a successful open.
            if (retryCount < 5 && isPageSelected()) {
                retryCount ++;
                Logger.info("TAG", "------重试---：" + retryCount);
                cameraHandler.sendEmptyMessageDelayed(7, 1000);
            }
            // Any open failure also sends the user back to the home screen with a permission
            // message; this needs the activity to be a HomeActivity.
            if (activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity)activity).navigationToHome(activity.getResources().getString(R.string.camera_permission_failed));
                    }
                });
            }
            return;
        }
        try {
            // Info, parameters and preview size are set in one try block, so if getParameters
            // throws, the later steps for this open are skipped.
            Camera.getCameraInfo(mCameraID, cameraInfo);
            cameraParameters = camera.getParameters();
            retryCount = 0;
            changePreviewSize();
            resetBrightnessBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any camera error the camera is fully released and reopened on the thread that
        // delivers the callback.
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int i, Camera camera) {
                if(i == Camera.CAMERA_ERROR_EVICTED) {
                    Logger.info("TAF", "Camera error Camera.CAMERA_ERROR_EVICTED");
                } else if(i == Camera.CAMERA_ERROR_SERVER_DIED) {
                    Logger.info("TAF", "Camera error Camera.CAMERA_ERROR_SERVER_DIED");
                } else if(i == Camera.CAMERA_ERROR_UNKNOWN) {
                    Logger.info("TAF", "Camera error Camera.CAMERA_ERROR_UNKNOWN");
                }
                releaseCamera();
                openCamera();
            }
        });
        // Sensor monitoring restarts with focus unlocked so movement can refocus. The first centre
        // focus waits one second for the preview to start.
        mSensorControler.restart();
        mSensorControler.unlockFocus();
        focusView.setFocusEnable(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusAtCenter();
            }
        }, 1000);
    }

    /**
     * Count of consecutive failed opens; it caps the retry loop at five.
     */
    int retryCount = 0;

    /**
     * Puts the brightness slider back to neutral. Clearing vibrateEnabled first keeps the
     * dead-zone vibration from firing for this programmatic change.
     */
    private void resetBrightnessBar() {
        try{
            if(brightnessSeekBar != null) {
                vibrateEnabled = false;
                brightnessSeekBar.setProgress(50);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks a supported preview size for the current view, forces NV21 frames, applies the display
     * rotation, then reconfigures FaceUnity and the renderer with those sizes. Height is passed
     * before width to the size helper, and setUpCamera receives previewHeight then previewWidth.
     */
    public void changePreviewSize() {
        if (cameraParameters == null) {
            // Without cached parameters or an open camera there is nothing to configure.
            if (camera == null) return;
            cameraParameters = camera.getParameters();
        }

        Camera.Size previewSize = CameraSizeUtil.getOptimalPreviewSize(cameraParameters, mViewHeight, mViewWidth);

        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        // yuv 图片的 格式
        cameraParameters.setPreviewSize(previewWidth, previewHeight);
        cameraParameters.setPreviewFormat(ImageFormat.NV21);

        // A rejected parameter set is only logged, and the method continues with the chosen size.
        try {
            camera.setParameters(this.cameraParameters);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        setCameraDisplayOrientation();

        //change gpu filterview size
        fuFilter.onCameraViewSizeChanged(previewWidth, previewHeight,
                mViewWidth, mViewHeight,
                mCameraID,
                ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat()));

        int displayOrientation = this.displayOrientation;
        boolean isFront = mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (isFront) {
            // For the front camera the rotation is negated. For example, 90 becomes (0 - 90 + 360)
            // % 360 = 270 before it goes to FaceUnity and the renderer.
            displayOrientation = (0 - displayOrientation + 360) % 360;
        }

        fuFilter.switchCamera(mCameraID, displayOrientation);
        this.renderer.setUpCamera(camera, displayOrientation, isFront, false, previewHeight, previewWidth);
        updateSurfaceTexture();
    }

    /**
     * Converts screen rotation plus sensor mounting into the camera's display rotation. For a
     * front sensor at 270 on an unrotated screen, (360 - 270 % 360) % 360 = 90. A back sensor at
     * 90 gives (90 - 0 + 360) % 360 = 90.
     */
    public synchronized void setCameraDisplayOrientation() {
        try {
            //rotation 设备自身适应屏幕的方向
            int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            int result;
            if (mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 前置相机的画面是镜像的，需要反向旋转
                result = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
            } else {
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
            this.displayOrientation = result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The FaceUnity filter gets the mode too, since videoRecord and recording behaviour depend on
     * photo or video.
     */
    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
        if (fuFilter != null)
            fuFilter.setCameraMode(cameraMode);
    }

    public CameraMode getCameraMode() {
        return this.cameraMode;
    }

    /**
     * Sends the switch to the camera thread as message 5, with the boolean boxed in obj.
     */
    public void asyncSwitchCamera(boolean isCapture) {
        Message message = cameraHandler.obtainMessage(5);
        message.obj = isCapture;
        message.sendToTarget();
    }

    /**
     *  前后置相机切换
     */
    public void switchCamera(boolean isCapture) {
        // Zoom restarts from 0 because the new preview begins at the camera's default zoom.
        resetZoomState();
        if (isCapture) {
            // With isCapture true the camera id does not change. The renderer finishes its current
            // frame, is flagged as switching, and on the next draw the camera thread stops the
            // preview and reconfigures the same camera.
            renderer.runOnDrawEnd(new Runnable() {
                @Override
                public void run() {
                    renderer.setCameraSwitching(true);
                    renderer.runOnDraw(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the activity is finishing, nothing further is scheduled.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                cameraHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyPreviewLayout();
                                        stopCameraPreview();
                                        // change the filterview orentation when camera swicthed
                                        fuFilter.switchCamera(mCameraID, displayOrientation);
                                        changePreviewSize();
                                    }
                                });
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            // restart the camera(not just preview)
            releaseCamera();
            // Cameras 0 and 1 are toggled. Release happens before the id changes so the old device
            // is closed before the other is opened.
            mCameraID = (mCameraID == 0) ? 1 : 0;
            fuFilter.switchCamera( mCameraID, displayOrientation);
            renderer.setCameraSwitching(true);
            openCamera();
        }
    }
    
    /**
     * 拍照，需要时先打开后置闪光灯
     */
    public void takePicture(FilterFrameListener filterFrameListener, boolean isOpentorch) {
        // The torch is used only on the back camera; front captures, or captures without the
        // torch, go straight to the renderer on the caller's thread. Turning the torch off again
        // is a separate asyncTakePhotoTorchOFF call.
        if (isOpentorch && mCameraID == Camera.CameraInfo.CAMERA_FACING_BACK) {
            asyncTakePhotoTorchON(filterFrameListener);
        } else {
            doTakePicture(filterFrameListener);
        }
    }

    /**
     * The renderer captures a filtered frame and hands it to the listener; the camera itself takes
     * no still picture.
     */
    private void doTakePicture(FilterFrameListener filterFrameListener) {
        renderer.takePicture(filterFrameListener);
    }

    public void videoRecord() {
        fuFilter.videoRecord(cameraMode);
    }

    /**
     * Recording state lives in the FaceUnity filter, not in this view.
     */
    public boolean isRecording() {
        return fuFilter.recordingStatus();
    }

    public boolean isFrontCamera() {
        return mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Kept here as well as in fuFilter so onTap can ask whether a preview touch was consumed.
     */
    VideoRecordListener recordingListener;
    /**
     * Creates the filter lazily because it may be called before onFinishInflate; onFinishInflate
     * then keeps that same instance.
     */
    public FURenderer getFURenderer(){
        if(fuFilter== null){
            fuFilter = new GPUCameraFUFilter();
        }
        return fuFilter.getFURenderer();
    }

    public void remakeRecordTime(){
        fuFilter.reSetRecordTime();
    }

    /**
     * Must follow onFinishInflate or getFURenderer, since it calls fuFilter directly.
     */
    public void setVideoRecordingListener(VideoRecordListener videoRecordingListener) {
        this.recordingListener = videoRecordingListener;
        fuFilter.setVideoRecordingListener(videoRecordingListener);
    }

    /**
     * Message 6 carries the listener in obj, so the torch is set and the picture taken in order on
     * the camera thread.
     */
    public void asyncTakePhotoTorchON(FilterFrameListener filterFrameListener) {
        Message msg = cameraHandler.obtainMessage(6);
        msg.obj = filterFrameListener;
        msg.sendToTarget();
    }

    /**
     * Runs on the camera thread. Does nothing when no camera is open; a rejected parameter set is
     * only logged.
     */
    public void takePhotoTorchON() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 4 is queued behind any pending open or shot.
     */
    public void asyncTakePhotoTorchOFF() {
        cameraHandler.sendEmptyMessage(4);
    }

    public void takePhotoTorchOFF() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void asyncReleaseCamera() {
        cameraHandler.sendEmptyMessage(2);
    }

    /**
     * Full teardown: stop the preview, detach the texture and frame callbacks, release the device,
     * tell the renderer, and only then mark the camera closed so openCamera can run again.
     */
    private synchronized void releaseCamera() {
        resetZoomState();
        if (camera != null) {
            if (Logger.isEnabled()) {
                Logger.debug("TEST", "releaseCamera");
            }
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.addCallbackBuffer(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            renderer.onCameraReleased();
            camera = null;
            cameraOpened = false;

        }
    }

    /**
     * Stops frames but keeps the device open: camera and cameraOpened are untouched, so
     * changePreviewSize can restart the same camera.
     */
    private synchronized void stopCameraPreview() {
        resetZoomState();
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.addCallbackBuffer(null);
            camera.setPreviewCallbackWithBuffer(null);
            renderer.onCameraReleased();
        }
    }

    /**
     * 对焦到屏幕中心，或上次的对焦区域
     */
    private void focusAtCenter() {
        // With no earlier focus, a square about 75 dp wide is centred on the screen. At density 3,
        // (int)(3 * 75) / 2 = 112, giving a rect from centre minus 112 to centre plus 112.
        if (focusRect == null) {
            Point point = new Point(ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2);
            float density = getContext().getResources().getDisplayMetrics().density;
            int focusRadius = (int) (density * 75.0f) / 2;
            startFocus(new Rect(point.x - focusRadius, point.y - focusRadius,
                    point.x + focusRadius, point.y + focusRadius), false,false);
        } else {
            startFocus(focusRect, true,false);
        }
    }

    /**
     * When saveAeGridlineSwitch is false the rect is stored and focused at once, and needDelay has
     * no effect. When true, a task after 0 or 300 ms draws the focus marker at focusX and focusY
     * and locks sensor focus if not already locked. Both paths end with the brightness slider at
     * neutral.
     */
    private void startFocus(final Rect r, boolean needDelay,boolean saveAeGridlineSwitch) {
        long delay = 0;
        if (needDelay) {
            delay = 300;
        }
        if(!saveAeGridlineSwitch){
            focusRect = r;
            focusOnRect(r, focusView.getMeasuredWidth(), focusView.getMeasuredHeight());
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mSensorControler.isFocusLocked()) {
                        if (focusView != null) {
                            focusView.startDrawFocus(focusX, focusY);
                        }

                        if (focusView != null) {
                            focusView.notifyFocusChange(focusX, focusY, false);
                        }


                        mSensorControler.lockFocus();
                    }
                }
            }, delay);
        }
        resetBrightnessBar();

    }

    /**
     * 对指定区域对焦和测光
     */
    private boolean focusOnRect(Rect rect, int measuredWidth, int measuredHeight) {
        // Returns false when there is no camera, when AUTO focus mode is unsupported or when a
        // call throws; otherwise it returns whatever autoFocus reports.
        if (camera == null) {
            return false;
        }
        try {
            rect = toFocusArea(rect, displayOrientation, measuredWidth, measuredHeight);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null)
                return false;
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (!supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                return false;
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            List<Camera.Area> list = new ArrayList<>();
            // One area with the maximum weight 1000. It is applied only to focus or metering when
            // the device supports at least one area of that kind.
            list.add(new Camera.Area(rect, 1000));
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(list);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(list);
            }
            camera.setParameters(parameters);
            return autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exceptions from Camera.autoFocus, for example when the preview is not running, become a
     * false result.
     */
    private boolean autoFocus(Camera.AutoFocusCallback callback) {
        try {
            camera.autoFocus(callback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each pinch event moves the level by a fixed step instead of following the gesture's size: +1
     * when the scale factor grew since the last event, -2 otherwise, clamped to 0 to 100. Zooming
     * out is therefore twice as fast as zooming in.
     */
    private boolean handlePinchZoom(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        float preFactor = lastScaleFactor;
        if(zoomLevel <= 100) {
            if(factor > preFactor) {
                zoomLevel ++;
                if(zoomLevel>100) zoomLevel = 100;
            } else {
                if(zoomLevel >= 2) zoomLevel -= 2;
                else zoomLevel = 0;
            }
            applyZoom((float)zoomLevel);
            lastScaleFactor = factor;
            return false;
        }else{
            return true;
        }
    }

    /**
     * Maps the 0 to 100 level onto the device range. With getMaxZoom() = 60, stepPercent is 0.6,
     * so level 50 sets zoom 30.
     */
    private void applyZoom(float level) {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) { return; }
            final float MAX_ZOOM_LEVEL   = 100; // 最大缩放level
            int max = parameters.getMaxZoom();
            float stepPercent = max / MAX_ZOOM_LEVEL;
            if (parameters.getZoom() <= max) {
                int  zoomValue =(int) (level*stepPercent);
                if(zoomValue<=max) {
                    parameters.setZoom(zoomValue);
                    Logger.info(TAG, "--------放缩：" + zoomValue);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every open, release, preview stop and switch so the next pinch starts from zoom 0.
     */
    private void resetZoomState() {
        lastScaleFactor = 0.0f;
        zoomLevel = 0;
    }

    /**
     * True while the crop animator runs, so a new crop change cancels it first.
     */
    private boolean animating = false;

    private CropAnimator animator            = null;                 // 动画
    private final Interpolator defaultInterpolator = new DecelerateInterpolator();
    private Interpolator interpolator = defaultInterpolator; // 插值


    /**
     * Start and end of the crop animation plus per-edge distances, filled by animateCropRect and
     * read by the MyHandler listener.
     */
    private RectF       animStartRect;
    private RectF       animEndRect;
    private float       deltaLeft;
    private float       deltaTop;
    private float       deltaRight;
    private float       deltaBottom;

    /**
     * Size of the frame drawable and of the initial crop rect; both default to the view size in
     * updateCropRect.
     */
    private int         frameWidth, frameHeight;

    /**
     * Full overlay area from (0,0) to the view size; the mask fills it minus cropRect.
     */
    private RectF           viewBounds;
    private RectF           cropRect;

    // 边框 画笔
    private Paint           strokePaint;
    /**
     * When true the border is drawn at alpha 170 of 255.
     */
    boolean                 strokeDimmed = false;

    /**
     * Target size of the touch layer and of the preview request; applyCropMode and
     * applyPreviewLayout change it.
     */
    public int mViewWidth = StoragePaths.screenWidth;
    public int mViewHeight = StoragePaths.screenHeight;
    /** 裁切蒙层 */
    private Paint           maskPaint;

    private float           strokeWidth = 4.0f;

    /**
     * Stays false until updateCropRect first creates cropRect, so onDraw never touches a null
     * rect.
     */
    private boolean         drawOverlay = false;

    private boolean         animateCrop = true;
    private int             cropDuration = 100;

    private boolean         showMask = true;

    /**
     * Current aspect ratio; the default is 3:4.
     */
    CropRatio cropMode = CropRatio.RATTO_3_4;

    /**
     * Fraction of the fitted crop size actually used, between 0.01 and 1.
     */
    private float           cropScale;

    /**
     * Always the StoragePaths screen size, set in onMeasure.
     */
    private float           viewWidth = 0;
    private float           viewHeight = 0;

    private boolean         maskHidden = false;

    private PointF          customRatio; // 自定义长宽比

    private Activity activity;
    private Drawable frameDrawable;

    /**
     * Runs from the constructor, before child views exist.
     */
    private void initialize(Context context, AttributeSet attr) {
        initBackgroundPaint();
        strokePaint = new Paint();
        maskPaint = new Paint();  //除掉裁切区域的剩余部分
        float density = getDensity();
        readStyledAttributes(context, attr, density);
    }

    /**
     * Reads MaskCameraView attributes by index. cropMode is always 3:4 regardless of XML. An
     * attribute error is logged and the rest keep their defaults.
     */
    private void readStyledAttributes(Context context, AttributeSet attr, float density) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attr, R.styleable.MaskCameraView);
        this.cropMode = CropRatio.RATTO_3_4;
        try {
            float ratioW = styledAttributes.getFloat(8, 1.0f);
            float ratioH = styledAttributes.getFloat(9, 1.0f);
            customRatio = new PointF(ratioW, ratioH);
            strokeWidth = styledAttributes.getDimensionPixelSize(10, (int) (density * 1.0f));
            showMask = styledAttributes.getBoolean(2, true);
            // An out-of-range scale falls back to 1.0, not the nearest bound; for example 1.5
            // becomes 1.0.
            cropScale = clampFloat(styledAttributes.getFloat(18, 1.0f), 0.01f, 1.0f, 1.0f);
            animateCrop = styledAttributes.getBoolean(1, true);
            cropDuration = styledAttributes.getInt(0, 100);

            frameDrawable = styledAttributes.getDrawable(5);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * Overlay size comes from the global screen size, not from the measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = StoragePaths.screenWidth;
        viewHeight = StoragePaths.screenHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after each layout; cropRect is created only the first time.
        updateCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame drawable is centred on the view, then the mask and border are painted over the
        // preview children.
        if(drawOverlay) {
            if (frameDrawable != null) {
                canvas.save();
                canvas.translate(getWidth() / 2, getHeight() / 2);
                frameDrawable.setBounds(-frameWidth/2, -frameHeight/2, frameWidth/2, frameHeight/2);
                frameDrawable.draw(canvas);
                canvas.restore();
            }
            drawMask(canvas);
        }
    }

    private Paint backgroundPaint = null;
    /**
     * setWillNotDraw(false) is required because a layout skips onDraw by default, and the overlay
     * is drawn there.
     */
    private void initBackgroundPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.camera_bg));
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setStrokeWidth(1.0f);
        setWillNotDraw(false);
    }

    private void updateCropRect() {
        if(viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // The frame size defaults to the view size only when both are 0, so a preset frame size
        // survives.
        if(frameWidth == 0 && frameHeight == 0) {
            frameWidth = (int) viewWidth;
            frameHeight = (int) viewHeight;
        }

        viewBounds = new RectF(0, 0, viewWidth, viewHeight);

        float offsetX = (viewWidth-frameWidth)/2;
        float offsetY = (viewHeight-frameHeight)/2;
        float l = offsetX;
        float t = offsetY;
        float r = offsetX + frameWidth;
        float b = offsetY + frameHeight;

        // Later ratio changes move cropRect through animateCropRect, not here.
        if(cropRect == null) {
            cropRect = new RectF(l, t, r, b);
            drawOverlay = true;
        }
    }

    /**
     * Nothing is drawn when the mask is disabled by attribute or hidden.
     */
    private void drawMask(Canvas canvas) {
        if (!showMask)
            return;
        if (maskHidden)
            return;

        drawMaskFill(canvas);
        drawCropBorder(canvas);
    }

    private void drawMaskFill(Canvas canvas) {
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setColor(getContext().getResources().getColor(R.color.camera_bg));
        maskPaint.setStyle(Paint.Style.FILL);
        // The outer rect clockwise and the inner rect counter-clockwise cancel under the default
        // winding fill, so only the area outside cropRect is painted.
        Path path = new Path();
        path.addRect(viewBounds, Path.Direction.CW);
        path.addRect(cropRect, Path.Direction.CCW);
        canvas.drawPath(path, maskPaint);
    }
    /**
     * 把视图上的区域换算成相机的 -1000 ~ 1000 测光、聚焦 区域
     */
    private Rect toFocusArea(Rect rect, int result, int measuredWidth, int measuredHeight) {
        // Centre coordinates map from 0 to view size onto -1000 to 1000. For x = 540 in a width of
        // 1080, the result is 0; for y = 480 in a height of 1440, it is about -333.
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int centerFx = (int) ((centerX * 1.0f / measuredWidth) * 2000.0f - 1000.0f);
        int centerFy = (int) ((centerY * 1.0f / measuredHeight) * 2000.0f - 1000.0f);
        // At 90 degrees the two steps turn centerFx into -centerFx, and at 270 centerFy into
        // -centerFy; any other rotation centres both at 0.
        if (90 == result) {
            centerFx += 1000;
            centerFx = 2000 - centerFx - 1000;
        } else if (270 == result) {
            centerFy += 1000;
            centerFy = 2000 - centerFy - 1000;
        } else {
            centerFy = 0;
            centerFx = 0;
        }
        // Axes are swapped: the horizontal bounds come from centerFy and the vertical from
        // centerFx, and the rect's pixel size is used as camera units. At 90 degrees, a 224-pixel
        // square centred at (540, 480) in 1080 x 1440 gives left -445, right -221, top -112,
        // bottom 112.
        int left = clampInt(centerFy - rect.width() / 2, -1000, 1000);
        int right = clampInt(rect.width() + left, -1000, 1000);
        int top = clampInt(centerFx - rect.height() / 2, -1000, 1000);
        int bottom = clampInt(rect.height() + top, -1000, 1000);

        return new Rect(left, top, right, bottom);
    }
    private void drawCropBorder(Canvas canvas) {
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getContext().getResources().getColor(R.color.camera_bg));
        if (strokeDimmed)
            strokePaint.setAlpha(170);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRect(cropRect, strokePaint);
    }

    /**
     * applyCropMode resizes and moves the touch layer first. CUSTOM then defaults to a 1:1 custom
     * ratio, and other ratios animate the crop rect over the given duration.
     */
    public void setCropMode(CropRatio ratio, int duration) {
        applyCropMode(ratio);
        if (ratio == CropRatio.CUSTOM) {
            setCustomRatio(1, 1);
        } else {
            this.cropMode = ratio;
            animateCropRect(duration);
        }
    }

    /**
     * Posts to the UI thread through the activity, so it may be called from any thread after
     * setActivity.
     */
    public void setCropMode(final CropRatio ratio) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCropMode(ratio, cropDuration);
            }
        });

    }

    /**
     * 0 is 9:16, 1 is 3:4 and 2 is 1:1; any other value keeps the current mode and still reapplies
     * it.
     */
    public void setCropMode(int mode) {
        if (mode == 0) {
            this.cropMode = CropRatio.RATTO_9_16;
        } else if (mode == 1) {
            this.cropMode = CropRatio.RATTO_3_4;
        } else if (mode == 2) {
            this.cropMode = CropRatio.RATIO_1_1;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCropMode(cropMode, cropDuration);
            }
        });

    }

    /**
     * A zero side would give a zero or infinite ratio, so such calls are ignored.
     */
    public void setCustomRatio(int w, int h, int duration) {
        if (w == 0 || h == 0)
            return;
        this.cropMode = CropRatio.CUSTOM;
        this.customRatio.set(w, h);
        animateCropRect(duration);
    }

    /**
     * 把裁切框移动到当前裁切比例对应的位置，可带动画
     */
    private void animateCropRect(int duration) {
        // Before the first layout there are no bounds to fit, so the call is dropped.
        if (viewBounds == null) {
            return;
        }

        if (animating) {
            getAnimator().cancel();
        }
        // The new animation starts from wherever cropRect currently is, which may be partway
        // through a cancelled animation.
        animStartRect = new RectF(cropRect);
        animEndRect = computeCropRect(viewBounds);
        deltaLeft = animEndRect.left - animStartRect.left;
        deltaTop = animEndRect.top - animStartRect.top;
        deltaRight = animEndRect.right - animStartRect.right;
        deltaBottom = animEndRect.bottom - animStartRect.bottom;
        if (animateCrop) {
            // The 300 ms delay goes through mHandler message 1; showBrightnessBar or a slider drag
            // in that window clears it, leaving cropRect unchanged.
            mHandler.sendEmptyMessageDelayed(1, 300);
        } else {
            cropRect = computeCropRect(viewBounds);
            invalidate();
        }
    }

    /**
     * Fits the ratio from getRatioWidth and getRatioHeight into rect, then shrinks it about its
     * centre by cropScale. On a 1080 x 1920 view, 3:4 gives (0, 0, 1080, 1440) and 9:16 gives the
     * full view.
     */
    private RectF computeCropRect(RectF rect) {
        float desiredWidth = getRatioWidth(rect.width());
        float desiredHeight = getRatioHeight(rect.height());

        float viewRatio = rect.width() / rect.height(); // 视图的宽高比
        float desiredRatio = desiredWidth / desiredHeight;

        float l = rect.left;
        float t = rect.top;
        float r = rect.right;
        float b = rect.bottom;
        // A ratio wider than or equal to the view's fills the width. 3:4 sticks to the top, 1:1 is
        // moved down 100 px (1080 x 1080 from y 100 to 1180), and others are centred vertically.
        if(desiredRatio >= viewRatio) {
            l = rect.left;
            r = rect.right;
            float centerY = (rect.top+rect.bottom) * .5f;

            b = rect.width()/desiredRatio;
            if (cropMode == CropRatio.RATTO_3_4) {
                t = 0;
            } else if (cropMode == CropRatio.RATIO_1_1) {
                b += 100f;
                t = 100f;
            } else if (cropMode == CropRatio.LIVE) {
                int width = StoragePaths.screenWidth;
                // LIVE returns a fixed square two-thirds of the screen wide, 100 dp from the top,
                // without applying cropScale. At width 1080 it spans x 180 to 900.
                return new RectF(width / 6, DensityUtil.dpToPx(context,100), width * 5 / 6, DensityUtil.dpToPx(context,100) + width * 2 / 3);
            } else {
                t = centerY-rect.width()/desiredRatio*.5f;
                b = centerY+rect.width()/desiredRatio*.5f;
            }
        } else if(desiredRatio < viewRatio) {
            // A narrower ratio fills the height and is centred horizontally. For 1:2 on 1080 x
            // 1920, half of 1920 * 0.5 is 480, so the rect spans x 60 to 1020.
            t = rect.top;
            b = rect.bottom;
            float centerX = (rect.left+rect.right)*.5f;
            l = centerX-rect.height()*desiredRatio*.5f;
            r = centerX+rect.height()*desiredRatio*.5f;
        }
        float w = r-l;
        float h = b-t;
        float cx = l+w/2f;
        float cy = t+h/2f;
        float w2 = w*cropScale;
        float h2 = h*cropScale;
        Log.i("TAG", "------cy:" + cy+"--sh:"+h2+"---t:"+t+"---h:"+h);
        return new RectF(cx-w2/2f, cy-h2/2f, cx+w2/2f, cy+h2/2f);
    }

    /**
     * Only the width-to-height quotient of this pair matters, so plain numbers such as 3 and 4
     * suffice. Modes tied to the view use its measured bounds, and _2_W and _3_W narrow the width
     * by 2 or 3.
     */
    private float getRatioWidth(float original) {
        float result = original;
        switch (cropMode) {
            case FIT_IMAGE :
                result = viewBounds.width();
                break;
            case RATIO_1_1:
                result = viewBounds.width();
                break;
            case RATTO_1_2:
                result = 1;
                break;
            case RATTO_2_1:
                result = 2;
                break;
            case RATTO_3_4:
                result = 3;
                break;
            case RATTO_4_3:
                result = 4;
                break;
            case RATTO_9_16:
                result = 9;
                break;
            case RATTO_2_W:
                result = viewBounds.width() / 2f;
                break;
            case RATTO_2_H:
                result = viewBounds.width();
                break;
            case RATTO_3_W:
                result = viewBounds.width() / 3f;
                break;
            case RATTO_3_H:
                result = viewBounds.width();
                break;
            case CUSTOM:
                result = customRatio.x;
                break;
            case LIVE:
                result = viewBounds.width();
                break;
        }
        return result;
    }
    /**
     * Pairs with getRatioWidth. 1:1 and LIVE use the view width for both sides to give a square,
     * and _2_H and _3_H divide the height.
     */
    private float getRatioHeight(float original) {
        float result = original;
        switch (cropMode) {
            case FIT_IMAGE :
                result = viewBounds.height();
                break;
            case RATIO_1_1:
                result = viewBounds.width();
                break;
            case RATTO_1_2:
                result = 2;
                break;
            case RATTO_2_1:
                result = 1;
                break;
            case RATTO_3_4:
                result = 4;
                break;
            case RATTO_4_3:
                result = 3;
                break;
            case RATTO_9_16:
                result = 16;
                break;
            case RATTO_2_W:
                result = viewBounds.height();
                break;
            case RATTO_2_H:
                result = viewBounds.height() / 2f;
                break;
            case RATTO_3_W:
                result = viewBounds.height();
                break;
            case RATTO_3_H:
                result = viewBounds.height() / 3f;
                break;
            case CUSTOM:
                result = customRatio.y;
                break;
            case LIVE:
                result = viewBounds.width();
                break;
        }
        return result;
    }

    private CropAnimator getAnimator() {
        ensureAnimator();
        return animator;
    }

    /**
     * Creates the animator once, choosing the older implementation below API 14; it is reused for
     * every later crop animation.
     */
    private void ensureAnimator() {
        if (animator == null) {
            if (Build.VERSION.SDK_INT < 14) {
                animator = new LegacyCropAnimator(interpolator);
            } else {
                animator = new Api14CropAnimator(interpolator);
            }
        }
    }
    public void setCustomRatio(int w, int h) {
        setCustomRatio(w, h, cropDuration);
    }

    /**
     * Sets the layer size and top margin for the ratio, recentres focusX and focusY, and saves the
     * margin in preferences. For a 1080-wide screen, 3:4 gives 1080 x 1440 at margin 0, 1:1 gives
     * 1080 x 1080 at 55 dp, and LIVE gives 720 x 720 at 100 dp.
     */
    private void applyCropMode(CropRatio ratio) {
        this.cropMode = ratio;
        updateScreenSize();
        if (ratio == CropRatio.RATTO_3_4) {
            mViewWidth = StoragePaths.screenWidth;
            mViewHeight = StoragePaths.screenWidth*4/3;
            layoutParams.topMargin = 0;
        } else if (ratio == CropRatio.RATIO_1_1) {
            mViewWidth = StoragePaths.screenWidth;
            mViewHeight = StoragePaths.screenWidth;
            layoutParams.topMargin = DensityUtil.dpToPx(context,55);
        } else if (ratio == CropRatio.LIVE) {
            mViewWidth = StoragePaths.screenWidth * 2 / 3;
            mViewHeight = StoragePaths.screenWidth * 2 / 3;
            layoutParams.topMargin = DensityUtil.dpToPx(context, 100);
        } else {
            mViewWidth = StoragePaths.screenWidth;
            mViewHeight = StoragePaths.screenHeight;
            layoutParams.topMargin = 0;
        }
        focusY = mViewHeight/2;
        focusX = mViewWidth/2;

        PrefsUtil.putInt("preview_margin_top", layoutParams.topMargin);
    }

    /**
     * 按预览尺寸设置触摸层的大小，并水平居中
     */
    private void applyPreviewLayout() {
        // Called from the camera thread, so the size change is posted to the UI thread; no-op
        // without a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        updateScreenSize();
        // 9:16 always uses the full screen, overriding any size set earlier.
        if (cropMode == CropRatio.RATTO_9_16) {
            mViewHeight = StoragePaths.screenHeight;
            mViewWidth = StoragePaths.screenWidth;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutParams.width = mViewWidth;
                layoutParams.height = mViewHeight;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                touchSurface.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Updates the global screen size shared through StoragePaths. With parent sizing, a parent not
     * yet measured (0) keeps the old value; without a parent nothing changes.
     */
    private void updateScreenSize() {
        if(getParent() != null){
            View parent = (View) getParent();
            if(ScreenUtil.useParentSize(activity)){
                StoragePaths.screenHeight = (parent.getMeasuredHeight() == 0) ? StoragePaths.screenHeight : parent.getMeasuredHeight();
                StoragePaths.screenWidth = (parent.getMeasuredWidth() == 0) ? StoragePaths.screenWidth : parent.getMeasuredWidth();
            }else{
                StoragePaths.screenHeight = ScreenUtil.displayHeight;
                StoragePaths.screenWidth = ScreenUtil.displayWidth;
            }
        }
    }

    /**
     * 展示或不展示网格线
     */
    public boolean switchGridlines() {
        // The gridline state lives in the GL view; the return value comes from it.
        return glSurfaceView.switchGridlines();
    }

    private float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Order: pause GL, neutral brightness, hide the surface, free FaceUnity on the GL thread,
     * pause the renderer, then queue the camera release. The caller's thread blocks up to one
     * second for the FaceUnity release and continues even if it has not run.
     */
    public void onPause() {
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
            resetBrightnessBar();
            setGlSurfaceVisible(false);
            if(fuFilter != null) {
                // 在 GL 线程中释放 FaceUnity 资源，最多等待 1 秒
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // The registry is keyed by the filter's hashCode, captured before the GL task
                // runs.
                final int filterHashCode = fuFilter.hashCode();
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        FURendererRegistry furRegistrySession = FURendererRegistry.get(filterHashCode);
                        if(furRegistrySession != null){
                            furRegistrySession.release();
                        }
                        countDownLatch.countDown();
                    }
                });

                try {
                    countDownLatch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                renderer.pause();
            }
            asyncReleaseCamera();
        }
    }


    /**
     * Mirror of onPause: show the surface, resume GL, reset zoom, then queue the camera open on
     * the camera thread.
     */
    public void onResume() {
        if (glSurfaceView != null) {
            setGlSurfaceVisible(true);
            resetBrightnessBar();
            glSurfaceView.onResume();
            resetZoomState();
            asyncOpenCamera();
        }
    }

    /**
     * Clears main-thread tasks and the sensor listener, stops the camera thread, detaches frame
     * callbacks and destroys the FaceUnity session. quitSafely still runs messages already due but
     * drops delayed ones such as a pending retry.
     */
    public void destroy() {
        try{
            mHandler.removeCallbacksAndMessages(null);
            mSensorControler.removeListener(sensorListener);

            cameraThread.quitSafely();
            renderer.setPreviewFrameListener((PreviewFrameListener)null);
            // 释放 FaceUnity 资源
            if(fuFilter != null) {
                // The same hashCode key as in onPause finds this filter's session, which is then
                // destroyed and removed from the registry.
                int filterHashCode = fuFilter.hashCode();
                FURendererRegistry furRegistrySession = FURendererRegistry.get(filterHashCode);
                if(furRegistrySession != null){
                    furRegistrySession.destroy();
                }
                FURendererRegistry.remove(filterHashCode);
            }
        }catch (Throwable e){
           e.printStackTrace();
        }
    }

    public void setGlSurfaceVisible(final boolean visible) {
        if(glSurfaceView != null){
            // The surface is shown whenever it is currently hidden; it is hidden only on devices
            // where DeviceUtil.alwaysToggleSurface() is true.
            if(DeviceUtil.alwaysToggleSurface() || (visible && glSurfaceView.getVisibility() !=View.VISIBLE)){
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            glSurfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                        }
                    });
                }
            }
        }
    }

    public void setPageSelected(boolean pageSelected) {
        this.pageSelected = pageSelected;
    }

    public boolean isPageSelected() {
        return pageSelected;
    }

    /**
     * Returns defaultValue rather than the nearest bound for out-of-range input; both bounds are
     * inclusive.
     */
    private float clampFloat(float value, float min, float max, float defaultValue) {
        if ((value < min) || (value > max)) {
            return defaultValue;
        }
        return value;
    }


    /**
     * Clamps to the inclusive range; for example -1200 becomes -1000 and 1500 becomes 1000.
     */
    private int clampInt(int v, int min, int max) {
        if (v > max) {
            return max;
        } else if (v < min) {
            return min;
        } else {
            return v;
        }
    }

    /**
     * Crop aspect ratios. Their width and height parts come from getRatioWidth and getRatioHeight,
     * not from value.
     */
    public enum CropRatio {
        FIT_IMAGE(0),//原始尺寸
        RATIO_1_1(1),//1:1
        RATTO_3_4(2),//3:4（默认值）
        RATTO_4_3(3),
        RATTO_9_16(4),
        RATTO_2_W(5),
        RATTO_2_H(6),
        RATTO_3_W(7),
        RATTO_3_H(8),
        RATTO_1_2(9),
        RATTO_2_1(10),
        CUSTOM(11),
        LIVE(12);

        private final int value;
        CropRatio(int value) {
            this.value = value;
        }
    }

    /**
     * Camera lifetime follows the GL surface only while this page is selected; otherwise onResume
     * and onPause handle it.
     */
    class SurfaceCallback implements SurfaceHolder.Callback{

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 预览界面初始化
            if (isPageSelected()) {
                asyncOpenCamera(); // 异步开启相机
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(isPageSelected()){
                asyncReleaseCamera();
            }
        }
    }

    /**
     * Per-frame timestamps need no handling here; frame bytes arrive through cameraData.
     */
    @Override
    public void onFrameAvaliable(long pts) {

    }

    /**
     * No work is needed at texture creation; updateSurfaceTexture hands the texture to FaceUnity
     * after each camera setup.
     */
    @Override
    public void onSurfaceTextureCreated(SurfaceTexture temp) {

    }
}
