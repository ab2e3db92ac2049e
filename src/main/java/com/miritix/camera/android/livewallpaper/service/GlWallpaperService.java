/*
 * Runs a live wallpaper whose engines draw a shared background image through a GL filter chosen by
 * package name. Each engine builds a GLSurfaceView that renders into the engine's own surface and
 * hands it to a WallpaperRenderer. If no engine has loaded the background yet, the engine decodes
 * it from the cache file into the static bitmap. The filter is looked up and applied lazily on the
 * first visible call, and again whenever a change broadcast carrying a package name reaches the
 * engine's receiver. Visibility changes pause and resume GL rendering, and destroy tears the view
 * down and unregisters the receiver.
 */
package com.miritix.camera.android.livewallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.livewallpaper.WallpaperRenderer;

public class GlWallpaperService extends WallpaperService {
    //壁纸的本地缓存文件
    public static final String WALLPAPER_CACHE_FILE = CameraApp.getApplication().getApplicationContext()
            .getFilesDir().getAbsolutePath() + "/AplusCamera/wallpaper.jpg";
    //壁纸service名称
    public static final String WALLPAPERSERVICE_PKGNAME = "com.miritix.camera.android.livewallpaper.service.GlWallpaperService";
    // 壁纸改变广播
    public final static String ACTION_WALLPAPER_CHANGE = "action.wallpaper.change";
    // 广播中携带的壁纸包名
    public final static String EXTRA_PACKAGE_NAME = "package_name";

    //壁纸的bitmap，所有引擎共用
    public static Bitmap bitmap;
    /**
     * Each onCreateEngine call replaces this reference, so with several engines alive it points
     * only to the newest one.
     */
    private WallpaperEngine engine;

    @Override
    public Engine onCreateEngine() {
        engine = new WallpaperEngine();
        return engine;
    }

    public class WallpaperEngine extends Engine {

        private WallpaperRenderer renderer;
        private WallpaperGLView glView;
        /**
         * Becomes true once the first visible call has tried to apply the filter; together with
         * currentFilter it decides whether onVisibilityChanged applies again.
         */
        private boolean initialized;
        // 壁纸改变广播接收者
        private WallpaperChangeReceiver changeReceiver;
        // 当前壁纸的packageName
        private String packageName;
        /**
         * Stays null until a lookup succeeds, and while it is null every visible call retries
         * applyWallpaper.
         */
        private GPUImageFilter currentFilter;

        public WallpaperEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Logger.debug("CameraApp", "GLEngine \uff1a onCreate " + this);
            // Created once per engine; its getHolder override makes it render into this engine's
            // surface rather than a surface of its own.
            glView = new WallpaperGLView(GlWallpaperService.this);
            renderer = new WallpaperRenderer(GlWallpaperService.this, false);
            //把GLSurfaceView交给渲染器
            renderer.attachGlView(glView);

            // The bitmap is static, so only the first engine decodes the cache file; if the file
            // is missing, decodeFile returns null and null is passed on as the background.
            if (bitmap == null) {
                //从缓存文件读入壁纸
                bitmap = BitmapFactory.decodeFile(WALLPAPER_CACHE_FILE);
            }
            //背景设置
            renderer.setBackgroundBitmap(bitmap);

            //设置显示滤镜的包名
            packageName = AppPrefs.getLiveWallpaperPackage();

            // The field is cleared only in onDestroy, so this guard keeps one engine from
            // registering twice.
            if (changeReceiver == null) {
                registerChangeReceiver();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Logger.debug("CameraApp", "GLEngine \uff1a onVisibilityChanged  " + this);
            super.onVisibilityChanged(visible);
            if (visible) {
                Logger.debug("CameraApp", "mCurrenFilter   \uff1a   " + currentFilter);
                // Applies the saved package on the first show, and on later shows retries while no
                // filter exists, for example when the lookup found no row; once a filter exists,
                // showing only resumes rendering.
                if (!initialized || currentFilter == null) {
                    applyWallpaper(packageName, false);
                    initialized = true;
                }
                glView.onResume();
            } else {
                // Hiding stops the GLSurfaceView's render thread and pauses the renderer, so
                // nothing draws while the wallpaper is off screen.
                glView.onPause();
                renderer.pause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // 销毁GLSurfaceView，销毁接收器
            Logger.debug("CameraApp", "GLEngine \uff1a onDestroy " + this);
            // Calls the protected detach hook directly through the wrapper below, which is where
            // GLSurfaceView shuts down its render thread.
            glView.detachFromWindow();
            if (changeReceiver != null) {
                unregisterReceiver(changeReceiver);
                changeReceiver = null;
            }
        }

        @Override
        public void onOffsetsChanged(final float x, final float y, float xStep, float yStep, int xPixels,
                int yPixels) {
            // Offsets arrive on the engine's thread, and queueEvent moves the update onto the GL
            // thread so the renderer's offset state is touched only there; only the normalized x
            // and y are passed, and step and pixel values are ignored.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    //在GL线程中传递壁纸偏移
                    renderer.getOffsetHandler().setOffset(x, y);
                }
            });
        }

        /**
         * Each engine registers its own receiver, so one change broadcast reaches every engine
         * alive at that moment.
         */
        private void registerChangeReceiver() {
            changeReceiver = new WallpaperChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_WALLPAPER_CHANGE);
            registerReceiver(changeReceiver, filter);
        }

        /**
         * Does nothing when pkgName is empty or has no row in the live filter table. Any exception is
         * swallowed, so a failed apply leaves the previous filter in place. isBrocast is true only
         * on the receiver path, which then announces the change through WallpaperActivity.
         */
        private void applyWallpaper(String pkgName, boolean isBrocast) {
            Logger.debug("CameraApp", "resetWallPaper  pkgName \uff1a   " + pkgName);
            try {
                // A null renderer or an empty name skips everything and leaves currentFilter as it
                // was.
                if (renderer != null && !TextUtils.isEmpty(pkgName)) {
                    LiveFilterBean liveFilter = ResourceDatabase.getInstance(GlWallpaperService.this).getLiveFilterDao()
                            .findByPackageName(pkgName);
                    if (liveFilter != null) {
                        currentFilter = FilterFactory.createFilter(GlWallpaperService.this, liveFilter.getLocalPath(),
                                liveFilter.getPackageName());

                        // Speed is stored as a float but truncated by the int cast below, so 2.9
                        // becomes 2.
                        float speedValue = AppPrefs.getLiveWallpaperSpeed();//实时滤镜的速度
                        float wallpaperAlpha = AppPrefs.getLiveWallpaperAlpha();//透明度
                        // Only live filters take the saved alpha as intensity and the saved speed;
                        // other filters go to the renderer untouched.
                        if (currentFilter instanceof ILiveFilter) {
                            Logger.debug("CameraApp", "resetWallPaper  speedValue \uff1a   " + speedValue);
                            Logger.debug("CameraApp", "resetWallPaper  wallpaperAlpha \uff1a   " +
                                    wallpaperAlpha);
                            //设置实时滤镜
                            currentFilter.setIntensity(wallpaperAlpha);
                            ((ILiveFilter) currentFilter).setLiveSpeed((int) speedValue);
                        }
                        //设置滤镜
                        renderer.setFilter(currentFilter, false);
                        if (currentFilter != null && isBrocast) {
                            WallpaperActivity.sendWallPaperChangeBrocast(GlWallpaperService.this);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // 使用引擎SurfaceHolder的GLSurfaceView
        class WallpaperGLView extends GLSurfaceView {

            public WallpaperGLView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView registers its callbacks and builds its EGL surface on whatever
                // getHolder returns, so returning the engine's holder makes it draw onto the
                // wallpaper.
                return getSurfaceHolder();
            }

            public void detachFromWindow() {
                // onDetachedFromWindow is protected in View, so this wrapper exposes it for the
                // engine's onDestroy.
                super.onDetachedFromWindow();
            }

        }

        // 壁纸切换广播接收者
        class WallpaperChangeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                final String action = intent.getAction();
                if (TextUtils.equals(action, ACTION_WALLPAPER_CHANGE)) {
                    // 收到切换广播后，重置渲染器并重新设置壁纸滤镜
                    Logger.debug("CameraApp", "WallPaperChangeBrocastReceiver \uff1a onReceive  ");
                    String pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                    // An empty or missing package name is ignored, and the filter, the background
                    // and packageName all stay unchanged.
                    if (!TextUtils.isEmpty(pkgName)) {
                        // Storing the name first means a later visible call with no filter retries
                        // this new package, not the one read from preferences in onCreate.
                        packageName = pkgName;
                        // The renderer is reset first, then given the shared background again, and
                        // only then the new filter.
                        renderer.reset();
                        renderer.setBackgroundBitmap(bitmap);
                        applyWallpaper(packageName, true);
                    }
                }
            }
        }
    }

    /**
     * Sends an implicit broadcast with the change action; every registered engine receiver takes
     * the package name from it and reapplies its filter.
     */
    public static void sendWallPaperChangeBrocast(Context context, String packagename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WALLPAPER_CHANGE);
        intent.putExtra(GlWallpaperService.EXTRA_PACKAGE_NAME, packagename);
        context.sendBroadcast(intent);
    }
}
