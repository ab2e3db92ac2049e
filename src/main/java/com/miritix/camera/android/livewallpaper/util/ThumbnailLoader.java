/*
 * Loads rounded filter icons for the wallpaper list off the main thread and caches them by package
 * name in a size-limited LRU map. display() answers from the cache or queues a ThumbnailLoadTask
 * on the thread pool. The task builds the icon under a lock and posts it to mainHandler. The
 * handler checks that the ImageView's tag still names the same package before caching and showing
 * the icon. That tag check keeps a reused list row from showing an icon that was loaded for the
 * filter it held earlier.
 */
package com.miritix.camera.android.livewallpaper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.livefilter.LiveFilterManager;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 为壁纸列表的缩略图加载所使用的类
 *
 * 采用了一个Map对加载的缩略图进行缓存，Map采用了LinkedHashMap，采用LRU算法
 */
public class ThumbnailLoader {
    //直接在主线程里创建一个
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //1000 加载这个图片完成
            if (msg.what == 1000) {
                ThumbnailMessage tbmsg = (ThumbnailMessage) msg.obj;
                // The tag is read at delivery time, so if the row was rebound to another filter
                // while the task ran, the package names differ and the icon is dropped.
                LiveFilterBean priorTag = (LiveFilterBean) tbmsg.imageView.getTag();
                if (tbmsg.drawable != null && tbmsg.imageView != null && priorTag != null
                        && tbmsg.filter != null && tbmsg.filter.getPackageName().equals(priorTag.getPackageName())) {
                    // Only icons that reach a still-matching view are cached; a dropped result is
                    // not stored, so the next display for that package loads it again.
                    memoryCache.put(priorTag.getPackageName(), tbmsg.drawable);
                    tbmsg.imageView.setImageDrawable(tbmsg.drawable);
                }
                
            //1001 清除缓存
            } else if (msg.what == 1001) {
                memoryCache.clear();
                //1002 从容器中获取
            } else if (msg.what == 1002) {
                ThumbnailMessage tbmsg = (ThumbnailMessage) msg.obj;
                final ImageView imgView = tbmsg.imageView;
                final LiveFilterBean filter = tbmsg.filter;
                String key = filter.getPackageName();
                // Repeats display()'s lookup on the main thread, but on a miss it starts a load
                // even when liveEnabled is false.
                Drawable icon = memoryCache.get(key);
                if (icon != null) {
                    imgView.setImageDrawable(icon);
                    //缓存中没有则在线程池中加载
                } else {
                    ThreadUtil.execute(new ThumbnailLoadTask(imgView, filter));
                }
            }
        }
    };
    /**
     * The third constructor argument makes the map access-ordered: each get or put moves the entry
     * to the end, so the eldest entry is the one used least recently.
     */
    private LinkedHashMap<String, Drawable> memoryCache = new LinkedHashMap<String, Drawable>(
            80, 0.5f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
            // Putting an 81st entry evicts the least recently used one, so at most 80 icons are
            // held.
            if (size() > 80) {
                return true;
            }
            return super.removeEldestEntry(eldest);
        }
    };

    //图标大小，50dp
    private final int iconSize = DensityUtil.dpToPx(CameraApp.getApplication(), 50.0F);

    //缩略图尺寸
    private final int thumbnailSize = iconSize;

    //锁
    private Object lock = new Object();

    private boolean liveEnabled = true;

    /**
     * 显示缩略图
     *
     * @param imageView
     * @param filter
     */
    public void display(final ImageView imageView, final LiveFilterBean filter) {
        // Callers must set the view's tag to the same LiveFilterBean first. The task and the handler
        // compare the tag's package name, and with no tag nothing is shown. On a cache miss no
        // placeholder is set, so the view keeps its old image until the load finishes.
        if (filter == null || imageView == null) {
            return;
        }
        // The package name is the cache key, so two beans with the same package share one icon.
        String key = filter.getPackageName();
        //从容器中获取图片
        Drawable icon = memoryCache.get(key);
        //设置到布景里面去
        if (icon != null) {
            imageView.setImageDrawable(icon);
       
            // 如果该缩略图没在内存中，则在线程池中加载它的缩略图
        } else if (liveEnabled) {
            ThreadUtil.execute(new ThumbnailLoadTask(imageView, filter));
        }
    }

    /**
     * While disabled, display() shows cached thumbnails only and starts no new loads.
     */
    public void setLiveEnabled(boolean enabled) {
        this.liveEnabled = enabled;
    }

    /**
     * 清理缩略图缓存
     *
     * @param isKept 未使用
     */
    public void clearCache(boolean isKept) {
        try {
            memoryCache.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    //异步加载缩略图的任务
    class ThumbnailLoadTask implements Runnable {
        /**
         * A weak reference keeps a queued task from holding a discarded row's view; if the view
         * has been collected by the time the task runs, the task ends.
         */
        private final WeakReference<ImageView> viewRef;//弱引用
        private LiveFilterBean filter;
        
        public ThumbnailLoadTask(ImageView imageView, LiveFilterBean filter) {
            viewRef = new WeakReference<ImageView>(imageView);
            this.filter = filter;
        }

        @Override
        public void run() {
            if (filter == null) {
                return;
            }

            ImageView veriTag = viewRef.get();
            if (veriTag == null) {
                return;
            }

            // The tag is checked here as well as on delivery, so a row rebound before the task
            // starts skips the icon build entirely.
            LiveFilterBean priorTag = (LiveFilterBean) veriTag.getTag();
            // The lock belongs to this loader, so its pool threads build icons one at a time.
            synchronized (lock) {
                if (veriTag != null && priorTag != null && filter != null
                        && priorTag.getPackageName().equals(filter.getPackageName())) {
                    // Built from the tag's bean, which matches filter by package name here; the
                    // result can be null, and the handler then ignores it.
                    RoundedBitmapDrawable thumbnail = createRoundedIcon(priorTag);
                    Message msg = Message.obtain(mainHandler, 1000);
                    ThumbnailMessage tbmsg = new ThumbnailMessage();
                    tbmsg.imageView = veriTag;
                    tbmsg.filter = filter;
                    msg.obj = tbmsg;
                    tbmsg.drawable = thumbnail;
                    
                    //把加载好的缩略图交给主线程显示
                    mainHandler.sendMessage(msg);
                }
            }

        }

    }

    /**
     * Picks the bitmap source from the bean: the fixed original package uses a bundled mipmap,
     * downloaded filters use FilterFactory's icon, and any other package uses the built-in
     * resource map. A missing downloaded icon returns null; otherwise the corners are rounded with
     * radius 5.
     */
    private RoundedBitmapDrawable createRoundedIcon(LiveFilterBean filter) {
        Bitmap bitmap = null;
        if ("com.filter.plugins.livefilter.original".equals(filter.getPackageName())) {
            bitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(),
                    R.mipmap.filter_original);
        } else if (filter.isDownloaded()) {
            Drawable tempIcon = FilterFactory.getIcon(
                    CameraApp.getApplication(), filter.getType(), filter.getPackageName());
            if (tempIcon == null) {
                return null;
            }

            bitmap = ((BitmapDrawable) tempIcon).getBitmap();
            
        } else {
            bitmap = loadResourceBitmap(filter.getPackageName());
        }
        RoundedBitmapDrawable icon = BitmapUtils.toRoundedDrawable(CameraApp.getApplication(), bitmap, 5.0F);
        return icon;
    }

    /**
     * Returns null when the package has no entry in LiveFilterManager.iconResIds, or when
     * decodeResource cannot decode the resource.
     */
    public Bitmap loadResourceBitmap(String shaderId) {
        Integer resId = LiveFilterManager.iconResIds.get(shaderId);
        if (resId != null) {
            return BitmapFactory.decodeResource(CameraApp
                    .getApplication().getResources(), resId);
        }

        return null;
    }

    /**
     * 缩略图显示的容器
     */
    protected class ThumbnailMessage {
        //缩略图
        Drawable drawable;
        //显示缩略图的ImageView
        ImageView imageView;
        /**
         * The bean the task loaded for; the handler compares its package with the view's current
         * tag.
         */
        LiveFilterBean filter;
    }
}
