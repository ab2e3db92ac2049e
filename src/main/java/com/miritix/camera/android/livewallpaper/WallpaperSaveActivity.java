/*
 * Shows a prepared wallpaper image through a GPU filter chain, records a short video of the
 * filtered output and lets the user copy that video into the camera folder. onCreate reads the
 * launch extras, then either uses the static bitmap (entrance 3) or loads the photo in the
 * background. onImageLoaded fits the image to the screen size, and showImage sizes the view and
 * calls applyFilter, which starts recording. MyHandler ends the recording about five seconds later
 * and keeps the file in the static savedVideoFile. A save tap either copies that file at once or
 * sets savePending so the handler saves it when recording ends.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUVideoEncoderFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.view.WallPaperGpuImageView;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class WallpaperSaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by startWallpaperSaveActivity and onCreate; the photo bean and
     * entrance travel under the literal keys "res_bean" and "extra_entrance" instead.
     */
    public static final String ZIP_PATH = "zip_path";

    public static final String PACKAGE_NAME = "package_name";

    public static final String SPEED_PROGRESS = "speed_progress";

    public static final String WALL_ALPHA = "wall_alpha";

    private WallPaperGpuImageView gpuImageView;

    private ImageView backButton;

    private ImageView homeButton;

    private ImageView saveVideoButton;

    private ImageView statusImage;

    private View loadingLayout;

    private PhotoSourceBean photoBean;

    private Bitmap resultBitmap;

    private MyHandler handler;

    private GPUVideoEncoderFilter videoEncoderFilter;

    private GPUImageFilterGroup filterGroup;

    private String zipPath;

    private String packageName;

    private int speedProgress;

    private float wallAlpha;

    /**
     * Set when the user taps save before the recording has produced a file; MyHandler checks it
     * and saves as soon as the file arrives.
     */
    private boolean savePending = false;

    /**
     * Static, so it outlives the instance until onDestroy clears it; null means no finished
     * recording yet, and onClick uses that to choose between saving now and waiting.
     */
    private static File savedVideoFile;

    private Animation loadingAnimation;

    private int entrance;

    private CardView cardView;

    /**
     * Static hand-off bitmap used instead of loading the photo when entrance is 3; prepareBitmap
     * recycles it and sets this back to null, so it is used at most once.
     */
    public static Bitmap bitmap;

    /**
     * Guards saveVideo so only the first call copies the file; later taps change nothing.
     */
    boolean saved = false;

    boolean isLoaded = false;

    /**
     * Starts this screen for a result, packing every argument into the intent extras that onCreate
     * reads back.
     */
    public static void startWallpaperSaveActivity(Activity activity, PhotoSourceBean photoBean, String packageName,
                                                  String zipPath, int speedProgress, float wallAlpha, int entrance,
                                                  int requestCode) {
        Intent intent = new Intent(activity, WallpaperSaveActivity.class);
        intent.putExtra("res_bean", photoBean);
        intent.putExtra(ZIP_PATH, zipPath);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(SPEED_PROGRESS, speedProgress);
        intent.putExtra(WALL_ALPHA, wallAlpha);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Finishes at once when there is no intent, or when no photo bean came and entrance is not 3,
     * since only entrance 3 can work from the static bitmap. Missing speed and alpha extras
     * default to 0, not to the -1 and -0.1f values applyFilter treats as skip.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        handler = new MyHandler(this);
        entrance = intent.getIntExtra("extra_entrance", -1);
        photoBean = EditIntentHelper.getPhotoSourceBean(intent);
        zipPath = intent.getStringExtra(ZIP_PATH);
        packageName = intent.getStringExtra(PACKAGE_NAME);
        speedProgress = intent.getIntExtra(SPEED_PROGRESS, 0);
        wallAlpha = intent.getFloatExtra(WALL_ALPHA, 0);
        if (photoBean == null && entrance != 3) {
            finish();
            return;
        }
        setContentView(R.layout.activity_wallpager_save_layout);
        initViews();
        // With entrance 3 and a ready static bitmap the background load is skipped; otherwise the
        // photo bean is decoded off the UI thread.
        if (entrance == 3 && bitmap != null) {
            onImageLoaded(bitmap);
        } else {
            loadImage();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        homeButton = (ImageView) findViewById(R.id.to_home_iv);
        saveVideoButton = (ImageView) findViewById(R.id.save_video_iv);
        statusImage = (ImageView) findViewById(R.id.save_status_iv);
        loadingLayout = findViewById(R.id.loading_layout);
        cardView = (CardView) findViewById(R.id.card_image);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        saveVideoButton.setOnClickListener(this);
        gpuImageView = (WallPaperGpuImageView) findViewById(R.id.gpuImageView);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The GPU view's destroy runs before finish only on this back path.
                gpuImageView.destroy();
                finish();
                break;
            case R.id.to_home_iv:
                HomeActivity.startActivityWithSingleTop(this, 2);
                break;
            case R.id.save_video_iv:
                // A finished recording is saved at once; otherwise the request is remembered and
                // the button switches to a spinning loading icon until MyHandler delivers the
                // file.
                if (savedVideoFile != null) {
                    saveVideo(savedVideoFile.getPath());
                } else {
                    savePending = true;
                    saveVideoButton.setImageResource(R.mipmap.loding_whilte_icon);
                    loadingAnim(true);
                }
                break;
        }
    }

    /**
     * Decodes the photo bean on a background thread; on failure it shows a toast and finishes
     * unless the activity is already finishing, on success it continues with onImageLoaded.
     */
    private void loadImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override protected Bitmap doInBackground(Void... params) {
                return PhotoBitmapLoader.loadBitmap(photoBean);
            }

            @Override protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap == null) {
                    if (isFinishing()) {
                        return;
                    }
                    Toast.makeText(WallpaperSaveActivity.this,
                            R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    onImageLoaded(bitmap);
                }
            }
        }.execute();

    }

    private void onImageLoaded(Bitmap bitmap) {
        prepareBitmap(bitmap);
        // For entrance 3 showImage is posted 800 ms later through the handler, so onDestroy's
        // removeCallbacksAndMessages cancels it if the screen closes first.
        if (entrance == 3) {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    showImage();
                }
            }, 800);
        } else {
            showImage();
        }
    }

    /**
     * Builds the effect filter from the zip path and package name, then a group with the effect
     * first and the video encoder filter last, installs it on the view and starts recording, all
     * on the UI thread.
     */
    private void applyFilter() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                GPUImageFilter filter = FilterFactory.createFilter(WallpaperSaveActivity.this, zipPath, packageName);
                // A speedProgress of -1 skips the speed; any other value needs the created filter
                // to implement ILiveFilter for this cast.
                if (speedProgress != -1) {
                    ILiveFilter liveFilter = (ILiveFilter) filter;
                    liveFilter.setLiveSpeed(speedProgress);
                }
                // Intensity is skipped only when wallAlpha is exactly -0.1f; the default 0 from
                // onCreate is applied as intensity 0.
                if (wallAlpha != -0.1f) {
                    filter.setIntensity(wallAlpha);
                }
                filterGroup = new GPUImageFilterGroup();
                videoEncoderFilter = new GPUVideoEncoderFilter();
                filterGroup.addFilter(filter);
                filterGroup.addFilter(videoEncoderFilter);
                gpuImageView.setFilter(filterGroup);
                cardView.setCardElevation(DensityUtil.dpToPx(WallpaperSaveActivity.this, 5));
                cardView.setRadius(DensityUtil.dpToPx(WallpaperSaveActivity.this, 5));
                startRecord();
            }
        });
    }

    /**
     * Recording starts 1.5 s after the filter is set and message 1 is queued 5 s after that, so
     * the clip spans about 5 s; the second videoRecord call, in MyHandler, returns the recorded
     * file.
     */
    public void startRecord() {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                videoEncoderFilter.videoRecord();
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }, 1500);
    }

    /**
     * Draws the loaded bitmap into a new ARGB_8888 bitmap of screen size: regionRect starts as the
     * whole source, is adjusted by cropToRatio with the screen's width/height ratio, and is then
     * scaled into destRect. The source bitmap is recycled afterwards, so callers must not use it
     * again.
     */
    private void prepareBitmap(Bitmap bitmap) {
        Rect destRect = new Rect(0, 0, ScreenUtil.displayWidth, ScreenUtil.displayHeight);
        resultBitmap = Bitmap.createBitmap(ScreenUtil.screenWidth, ScreenUtil.screenHeight, Bitmap.Config.ARGB_8888);
        Rect regionRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitmapUtils.cropToRatio(regionRect, ScreenUtil.screenWidth * 1f / ScreenUtil.screenHeight);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//使用抗锯齿的画笔
        canvas.drawBitmap(bitmap, regionRect, destRect, paint);
        bitmap.recycle();
        WallpaperSaveActivity.bitmap = null;
    }

    /**
     * Fits the result bitmap inside the view's current size, keeping its aspect ratio and rounding
     * with +0.5. Example: view 1080x1920, image 1080x2160 gives 0.5 < 0.5625, so height stays 1920
     * and width becomes 1920/2160*1080 + 0.5 = 960.5, stored as 960.
     */
    private void showImage() {
        int width = gpuImageView.getWidth();
        int height = gpuImageView.getHeight();
        int imageWidth = resultBitmap.getWidth();
        int imageHeight = resultBitmap.getHeight();
        if (imageWidth * 1f / imageHeight >= width * 1f / height) {
            height = (int) (width * 1f / imageWidth * imageHeight + 0.5f);
        } else {
            width = (int) (height * 1.0f / imageHeight * imageWidth + 0.5f);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        gpuImageView.setLayoutParams(lp);
        gpuImageView.setScaleType(GPUImageConstants.ImageScaleType.FIT_CENTER);
        gpuImageView.setImage(resultBitmap);
        // The loading layout hides and the completion animation plays before the filter is set and
        // recording begins.
        loadingLayout.setVisibility(View.GONE);
        playCompleteAnimation();
        applyFilter();
    }

    private void playCompleteAnimation() {
        statusImage.setImageResource(R.drawable.wallpaper_setting_complete_animation);
        // Requires the drawable set just above to inflate as an AnimationDrawable, otherwise the
        // cast throws.
        final AnimationDrawable animation = (AnimationDrawable) statusImage.getDrawable();
        animation.start();
    }

    /**
     * Loads the rotate animation once and reuses it; true spins the save button, false stops it.
     */
    public void loadingAnim(boolean isLoading) {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        }
        if (isLoading) {
            saveVideoButton.startAnimation(loadingAnimation);
        } else {//关闭动画
            saveVideoButton.clearAnimation();
        }
    }

    /**
     * Copies the recording to the DCIM camera folder under a timestamped .mp4 name, then
     * broadcasts a media scan for the new file so gallery apps can list it.
     */
    private void saveVideo(String srcPath) {
        if (!saved) {
            saved = true;
            String destVideoPath =
                    StoragePaths.dcimCameraPath + File.separator + "SampleApp__wallpager_" +
                            PhotoHelper.formatTimestamp(
                                    System.currentTimeMillis()) + ".mp4";
            FileUtil.copyFile(srcPath, destVideoPath);
            Toast.makeText(this, R.string.save_wallpager_video_success, Toast.LENGTH_SHORT).show();
            saveVideoButton.setImageResource(R.mipmap.gif_save_ok);
            File file = new File(destVideoPath);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Cancels the delayed showImage, the recording start and message 1 so none runs after destroy,
     * clears the static recording and deletes the temp directory.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        savedVideoFile = null;
        FileUtil.deleteFile(StoragePaths.tempDir);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<WallpaperSaveActivity> activityRef;

        public MyHandler(WallpaperSaveActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            WallpaperSaveActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Stop recording; save right away if the user already asked for it
                    savedVideoFile = activity.videoEncoderFilter.videoRecord();
                    // Without a pending save the file is only stored, and the next save tap copies
                    // it directly.
                    if (savedVideoFile != null && activity.savePending) {
                        activity.saveVideo(savedVideoFile.getPath());
                        activity.loadingAnim(false);
                    }
                    break;
            }
        }
    }
}
