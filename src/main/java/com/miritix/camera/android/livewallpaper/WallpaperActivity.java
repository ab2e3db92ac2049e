/*
 * Lets the user preview a photo under a selectable live filter, tune the filter's intensity and
 * speed with two sliders, and install the result as the live wallpaper. The start path is
 * onCreate, then either the static bitmap or an async load, then applyBitmap, which builds the
 * filter list, draws a screen-sized render bitmap, sizes the preview and registers the change
 * receiver. The set button either broadcasts the new key to a running GlWallpaperService or opens
 * the system live wallpaper chooser with request code 1. Either a successful chooser result or the
 * success broadcast leads to saveWallpaper, which opens WallpaperSaveActivity with request code 2.
 * The saved and receiverHandled flags make that happen once until request 2 returns.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.edit.filter.controller.FilterSelectListener;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.adapter.WallpaperListAdapter;
import com.miritix.camera.android.livewallpaper.service.GlWallpaperService;
import com.miritix.camera.android.livewallpaper.view.WallPaperGpuImageView;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.util.ServiceUtils;
import com.miritix.camera.android.util.ThreadUtil;

import java.util.List;

/**
 * Description 选壁纸界面
 */

public class WallpaperActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    // 来自于首页编辑入口
    public static final int ENTRACE_HOME_EDIT = 1;
    // 来自于首页相机入口
    public static final int ENTRACE_HOME_CAMER = 2;
    // 来自于编辑页入口
    public static final int ENTRACE_EDIT = 3;

    /**
     * Broadcast action that the ChangeReceiver listens for; sendWallPaperChangeBrocast at the
     * bottom sends it.
     */
    public static final String ACTION_WALLPAPER_CHANGE_SUCCESS = "action.wallpaper.change.success";

    private RecyclerView recyclerView;
    private WallpaperListAdapter adapter;
    private WallPaperGpuImageView gpuImageView;
    private AppCompatSeekBar alphaSeekBar;
    private AppCompatSeekBar speedSeekBar;

    /**
     * Filter last reported by the list adapter; both slider handlers and the slider refresh
     * methods read it.
     */
    private GPUImageFilter currentFilter;
    //渲染用的bitmap
    private Bitmap renderBitmap;
    //原始bitmap
    public static Bitmap bitmap;

    /**
     * Where loadBitmap reads the photo from, and passed on to WallpaperSaveActivity; may be null
     * only when the entrance is ENTRACE_EDIT.
     */
    private PhotoSourceBean sourceBean;

    private View loadingLayout;
    private View alphaLayout;
    private View speedLayout;
    private LinearLayout identifyLayout;
    private View completeLayout;
    private ImageView completeIcon;

    /**
     * Negative sentinels stay until the user moves a slider, and saveWallpaper forwards them
     * unchanged.
     */
    private int liveSpeed = -1;
    private float alphaIntensity = -0.1f;
    //上一次设置壁纸的key
    private String lastSetKey;
    /**
     * One of the ENTRACE_ constants, or -1 when the intent carries no "extra_entrance" extra.
     */
    private int entrance;
    private boolean completeShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Only the edit entrance may arrive without a source bean, because it can rely on the
        // static bitmap instead.
        entrance = intent.getIntExtra("extra_entrance", -1);
        sourceBean = EditIntentHelper.getPhotoSourceBean(intent);
        if (sourceBean == null && entrance != ENTRACE_EDIT) {
            finish();
            return;
        }
        setContentView(R.layout.activity_wallpaper_layout);
        initViews();

        TalkingDataTracker.onEvent(this, "WallEditEnt");

        // The static bitmap is only used for the edit entrance; every other entrance decodes from
        // sourceBean.
        if (entrance == ENTRACE_EDIT && bitmap != null) {
            loadingLayout.setVisibility(View.GONE);
            applyBitmap(bitmap);
        } else {
            loadBitmap();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.wallpaper_recyclerview);
        gpuImageView = (WallPaperGpuImageView) findViewById(R.id.gpuImageView);
        identifyLayout = (LinearLayout) findViewById(R.id.identify_layout);
        alphaSeekBar = (AppCompatSeekBar) findViewById(R.id.wallper_alpha_seekbar);
        speedSeekBar = (AppCompatSeekBar) findViewById(R.id.wallper_wallper_speed);
        alphaLayout = findViewById(R.id.alpha_layout);
        speedLayout = findViewById(R.id.speed_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        completeLayout = findViewById(R.id.set_wallpaper_complete_layout);
        completeIcon = (ImageView) findViewById(R.id.wallpaper_complete_icon);

        alphaLayout.setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);

        alphaSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);
        completeLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.set_wallpaper).setOnClickListener(this);
    }

    /**
     * Decodes off the main thread; onPostExecute checks isFinishing before touching views, so a
     * closed screen is left alone.
     */
    private void loadBitmap() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return PhotoBitmapLoader.loadBitmap(sourceBean);
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                super.onPostExecute(bmp);
                // A failed decode shows a toast and closes the screen, since there is nothing to
                // preview.
                if (bmp == null) {
                    if (WallpaperActivity.this.isFinishing()) {
                        return;
                    }
                    Toast.makeText(WallpaperActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (WallpaperActivity.this.isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                applyBitmap(bmp);
            }
        }.execute();
    }

    /**
     * Order matters: initDatas creates the adapter that later clicks need, and drawScaledBitmap
     * must fill renderBitmap before fitImageView reads it.
     */
    private void applyBitmap(Bitmap bitmap) {
        initDatas();
        drawScaledBitmap(bitmap);
        fitImageView(renderBitmap);
        registerChangeReceiver();
    }

    public void initDatas() {
        // Reads all live filter rows synchronously on the calling thread, which is the main thread
        // on both paths.
        List<LiveFilterBean> beanList = ResourceDatabase.getInstance(this).getLiveFilterDao().getAll();
        adapter = new WallpaperListAdapter(this, beanList, new FilterSelectListener() {
            @Override
            public void onFilterSelected(GPUImageFilter gpuFilter, int index, boolean fromTouch) {
                currentFilter = gpuFilter;
                gpuImageView.setFilter(currentFilter);
                // List position 0 hides both slider rows, so that entry has no tunable settings.
                alphaLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                speedLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                // fromTouch decides whether the sliders are reset to the new filter's own values.
                updateAlphaSeekBar(fromTouch);
                updateSpeedSeekBar(fromTouch);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Removes the item animator, so changing the selection rebinds rows without animation.
        recyclerView.setItemAnimator(null);
    }

    private void updateAlphaSeekBar(boolean buttonTouch) {
        boolean intensityFilter = FilterFactory.supportsIntensity(currentFilter);
        alphaSeekBar.setVisibility(intensityFilter ? View.VISIBLE : View.GONE);
        if (currentFilter != null && intensityFilter && buttonTouch) {
            // Maps intensity to 0..100 and clamps it: 0.75 gives 75, 1.3 gives 100, and -0.2 gives
            // 0.
            int progress = (int) Math.min(100, Math.max(0, currentFilter.getIntensity() * 100));
            alphaSeekBar.setProgress(progress);
        }
    }

    private void updateSpeedSeekBar(boolean buttonTouch) {
        // Speed only applies to ILiveFilter filters; other filters leave the slider as it was.
        if (currentFilter instanceof ILiveFilter && buttonTouch) {
            int progress = ((ILiveFilter) currentFilter).getLiveSpeed();
            speedSeekBar.setProgress(progress);
        }
    }

    private void drawScaledBitmap(Bitmap specBitmap) {
        // The destination covers the whole screen, so renderBitmap always has screen size whatever
        // the photo size.
        Rect dstRect = new Rect(0, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        renderBitmap = Bitmap.createBitmap(ScreenUtil.screenWidth, ScreenUtil.screenHeight, Bitmap.Config.ARGB_8888);
        Rect srcRect = new Rect(0, 0, specBitmap.getWidth(), specBitmap.getHeight());
        // The screen aspect ratio, for example 1080/1920 = 0.5625. srcRect is handed to
        // cropToRatio with it before the drawing scales srcRect into dstRect.
        float targetRatio = ScreenUtil.screenWidth * 1.0f / ScreenUtil.screenHeight;
        BitmapUtils.cropToRatio(srcRect, targetRatio);
        Canvas canvas = new Canvas(renderBitmap);
        canvas.drawBitmap(specBitmap, srcRect, dstRect, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    private void fitImageView(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Posted so it runs after layout, when gpuImageView reports its real width and height. The
        // body reads the renderBitmap field, not the parameter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int containWith = gpuImageView.getWidth();
                int containHeight = gpuImageView.getHeight();
                int realWidth = renderBitmap.getWidth();
                int realHeight = renderBitmap.getHeight();
                float bitmapRatio = 1.0f * realWidth / realHeight;
                float screenRation = 1.0f * containWith / containHeight;
                // Keeps the bitmap's aspect ratio inside the container. For a 1000x1500 container
                // and a 1080x1920 bitmap, 0.5625 < 0.667, so width = 1500/1920*1080 + 0.5 =
                // 844.25, which becomes 844.
                if (bitmapRatio >= screenRation) {
                    containHeight = (int) (containWith * 1.0f / realWidth * realHeight + 0.5f);
                } else {
                    containWith = (int) (containHeight * 1.0f / realHeight * realWidth + 0.5f);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
                layoutParams.width = containWith;
                layoutParams.height = containHeight;
                gpuImageView.setLayoutParams(layoutParams);
                gpuImageView.setScaleType(GPUImageConstants.ImageScaleType.FIT_CENTER);
                gpuImageView.setImage(renderBitmap);
            }
        });
    }

    /**
     * @param from 入口类型
     */
    public static void startWallPaperActivity(Context mContext, PhotoSourceBean photoSourceBean,
                                              int from) {
        Intent intent = new Intent(mContext, WallpaperActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra("extra_entrance", from);
        mContext.startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider changes before any filter is selected are ignored.
        if (currentFilter == null) {
            return;
        }
        if (seekBar == speedSeekBar) {
            if (currentFilter instanceof ILiveFilter) {
                liveSpeed = progress;
                ((ILiveFilter) currentFilter).setLiveSpeed(progress);
            }
        } else if (seekBar == alphaSeekBar) {
            // Progress 40 becomes intensity 0.4; onClick compares this same scaling against the
            // stored preference.
            alphaIntensity = progress / 100.0f;
            currentFilter.setIntensity(alphaIntensity);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the system live wallpaper chooser. The 500 ms delay runs saveWallpaper
        // after the screen has come back.
        if (requestCode == 1) {
            if (gpuImageView != null && resultCode == Activity.RESULT_OK) {
                gpuImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveWallpaper();
                    }
                }, 500);
            }
        } else if (requestCode == 2) {
            // Request 2 is WallpaperSaveActivity. Clearing both flags allows the next successful
            // set to open it again.
            saved = false;
            receiverHandled = false;
        }
    }

    boolean saved = false;
    boolean receiverHandled = false;

    /**
     * The saved flag means at most one WallpaperSaveActivity launch per cycle, whether it comes
     * from the chooser result or the broadcast. The analytics event below still fires on every
     * call.
     */
    private synchronized void saveWallpaper() {
        LiveFilterBean bean = adapter.getSelectedItem();
        if (bean != null) {
            if (!saved) {
                saved = true;
                String previewUrl = bean.getPackageName();
                String zipUrl = bean.getLocalPath();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Hands a mutable ARGB_8888 copy to the save screen, so recycling the static
                    // bitmap in onDestroy does not affect what that screen holds.
                    WallpaperSaveActivity.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                WallpaperSaveActivity.startWallpaperSaveActivity(this, sourceBean, previewUrl, zipUrl, liveSpeed, alphaIntensity, entrance, 2);
            }
        }
        if (adapter != null) {
            TalkingDataTracker.onEventWithLabelAndValue(this, "WallpaperSetSuccess", adapter.getSelectedName(), speedSeekBar.getProgress() + "", alphaSeekBar.getProgress() + "");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the completion overlay showing, back only hides it and consumes the key.
            if (completeShown && completeLayout.getVisibility() == View.VISIBLE) {
                completeLayout.setVisibility(View.GONE);
                return true;
            }
            // Coming from the editor, the home activity is brought back before normal back
            // handling runs.
            if (entrance == ENTRACE_EDIT) {
                HomeActivity.startActivityWithSingleTop(this, 2);
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            TalkingDataTracker.onEvent(this, "BackHomeCli");
            if (entrance == ENTRACE_EDIT) {
                HomeActivity.startActivityWithSingleTop(this, 2);
            }
            finish();
        } else if (id == R.id.set_wallpaper) {
            if (adapter == null) {
                return;
            }
            // Whether the wallpaper service is already running decides between a broadcast and the
            // system chooser in setWallpaper.
            boolean serviceExist = ServiceUtils.isServiceRunning(this, "com.miritix.camera.android.livewallpaper.service.GlWallpaperService");
            float lastSpeed = AppPrefs.getLiveWallpaperSpeed();
            float lastAlpha = AppPrefs.getLiveWallpaperAlpha();
            String currKey = adapter.getSelectedName();
            // An empty key or the original-filter key never sets a wallpaper.
            if (!TextUtils.isEmpty(currKey) && !"com.filter.plugins.livefilter.original".equals(currKey)) {
                // A new filter, or no running service, always sets the wallpaper.
                if (!currKey.equals(lastSetKey) || !serviceExist) {
                    setWallpaper(serviceExist, currKey);
                } else {
                    // The same filter is only set again when a slider differs from the saved
                    // preferences. For example, stored speed 30.0 against progress 35 counts as
                    // changed, and stored alpha 0.4 against progress 40 counts as unchanged.
                    if (!TextUtils.isEmpty(currKey) && currKey.equals(lastSetKey)
                            && (lastSpeed != speedSeekBar.getProgress() || lastAlpha != alphaSeekBar.getProgress() * 1.0f / 100)) {
                        setWallpaper(serviceExist, currKey);
                    }
                }
            }
        } else if (id == R.id.set_wallpaper_complete_layout) {
            if (completeShown && completeLayout.getVisibility() == View.VISIBLE) {
                completeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setWallpaper(boolean serviceExist, String currKey) {
        // Recording the key first lets onClick skip an identical repeat request.
        lastSetKey = currKey;
        // The service reads the frame through this static field; the disk cache is written on a
        // worker thread.
        GlWallpaperService.bitmap = renderBitmap;
        cacheBitmap(renderBitmap);
        // Speed is stored as raw progress and alpha as a 0..1 fraction; onClick compares against
        // exactly these forms.
        AppPrefs.setLiveWallpaperSpeed((float) speedSeekBar.getProgress());
        AppPrefs.setLiveWallpaperAlpha((float) alphaSeekBar.getProgress() * 1.0f / 100);
        TalkingDataTracker.onEventWithLabelAndValue(this, "WallpaperSetCli", currKey, speedSeekBar.getProgress() + "", alphaSeekBar.getProgress() + "");
        if (serviceExist) {
            GlWallpaperService.sendWallPaperChangeBrocast(WallpaperActivity.this, currKey);
        } else {
            //第一次设置壁纸
            AppPrefs.setLiveWallpaperPackage(currKey);
            // First-time set: the package key is stored before the chooser opens, and the
            // chooser's result returns through onActivityResult with request code 1.
            setLiveWallpaper(WallpaperActivity.this, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.setLiveEnabled(true);
        }
        // Recycles and clears the shared static bitmap, so a later edit-entrance launch falls back
        // to loadBitmap unless a caller sets it again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        currentFilter = null;
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }
        Logger.debug("TAG", "--------------------WallpaperActivity-onDestroy");
    }

    /**
     * Writes the wallpaper through PhotoHelper on a background thread, keeping file work off the
     * click handler.
     */
    private void cacheBitmap(final Bitmap bitmap) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                PhotoHelper.cacheWallpaper(bitmap);
            }
        });
    }

    /**
     * 启动设置动态壁纸的activity
     */
    public static void setLiveWallpaper(final Activity activity, final int requestCode) {
        try {
            Intent intent = new Intent();
            // Asks the system chooser to preselect GlWallpaperService from this app's package. Any
            // exception, such as no activity handling the action, is printed and swallowed.
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity.getApplicationContext().getPackageName(),
                            GlWallpaperService.class.getCanonicalName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads and sets the activity's receiverHandled flag directly.
     */
    class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTION_WALLPAPER_CHANGE_SUCCESS)) {
                // receiverHandled stops repeated broadcasts from calling saveWallpaper again until
                // request 2 resets it.
                if (!receiverHandled) {
                    receiverHandled = true;
                    Logger.debug("TAG", "--------------------WallPaperChangeSuccessBrocastReceiver:onReceive:" + action);
                    saveWallpaper();
                }
            }
        }
    }

    private ChangeReceiver changeReceiver;
    private IntentFilter intentFilter;

    /**
     * Creates the receiver lazily, because onStop nulls it; the filter object is reused across
     * registrations.
     */
    private void registerChangeReceiver() {
        if (changeReceiver == null) {
            changeReceiver = new ChangeReceiver();
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }

        intentFilter.addAction(ACTION_WALLPAPER_CHANGE_SUCCESS);
        registerReceiver(changeReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows the visible lifecycle: onStop unregisters and drops the receiver,
        // so broadcasts sent while this screen is stopped are not received here.
        registerChangeReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }
    }

    /**
     * Static helper that sends the action ChangeReceiver listens for, from any Context.
     */
    public static void sendWallPaperChangeBrocast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WALLPAPER_CHANGE_SUCCESS);
        context.sendBroadcast(intent);
    }
}
