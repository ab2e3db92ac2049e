/*
 * Produces rounded filter thumbnails for list ImageViews and caches them by package name. loadIcon
 * serves a cached drawable or queues an IconDecodeTask on a single background thread. The task
 * builds the icon and posts it to a main-looper Handler, which caches and sets the icon only if
 * the view's tag still names the same package. A view recycled for another item therefore does not
 * receive the older icon. A HANDLER_CREATE_ICON message takes a second path: it renders the filter
 * over cachedBitmap in a FilterApplyTask. Background work on cachedBitmap runs under bitmapLock.
 */
package com.miritix.camera.android.edit.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.FilterImageProcessor;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterIconLoader {
    private static final int HANDLER_UPDATE_ICON = 1000;
    private static final int HANDLER_CLEAR_ICON = 1001;
    private static final int HANDLER_CREATE_ICON = 1002;

    /**
     * Numbers worker threads from 1 upward so each gets a distinct name.
     */
    private static final ThreadFactory iconThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FilterIconTask #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * Source image for FilterApplyTask; while it is null those tasks produce nothing, and
     * clearIcons resets it under bitmapLock.
     */
    private Bitmap cachedBitmap;
    private Object bitmapLock = new Object();
    /**
     * Bound to the main looper, so the view updates and cache writes in handleMessage run on the
     * UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_UPDATE_ICON) {
                FilterIconMessage iconMessage = (FilterIconMessage) msg.obj;
                ImageView imageView = iconMessage.view;
                FilterItem localItem = (FilterItem) imageView.getTag();
                // The view's current tag must still name the package the icon was built for;
                // otherwise the drawable is dropped without caching. Null drawables are skipped as
                // well.
                if (iconMessage.drawable != null && iconMessage.view != null && localItem != null && iconMessage.item != null && iconMessage.item.getPackageName().equals(localItem.getPackageName())) {
                    iconCache.put(localItem.getPackageName(), iconMessage.drawable);
                    iconMessage.view.setImageDrawable(iconMessage.drawable);
                }
            } else if (msg.what == HANDLER_CLEAR_ICON) {
                iconCache.clear();
            } else if (msg.what == HANDLER_CREATE_ICON) {
                FilterIconMessage iconMessage = (FilterIconMessage) msg.obj;
                ImageView imageView = iconMessage.view;
                FilterItem item = iconMessage.item;
                String resource = item.getPackageName();
                // A create request checks the cache first and queues a filter task only on a miss.
                Drawable drawable = iconCache.get(resource);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    executor.submit(new FilterApplyTask(imageView, item), Boolean.valueOf(true));
                }
            }
        }
    };
    /**
     * A single worker runs icon tasks one at a time in submission order.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor(iconThreadFactory);
    /**
     * Access order (third argument true) turns the map into an LRU cache: each get moves the entry
     * to the end. Once a put pushes the size past 80, removeEldestEntry evicts the least recently
     * used entry, so the 81st distinct icon evicts one older icon.
     */
    private LinkedHashMap<String, Drawable> iconCache = new LinkedHashMap<String, Drawable>(
            80, 0.5f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
            if (size() > 80) {
                return true;
            }
            return super.removeEldestEntry(eldest);
        }
    };
    /**
     * Icon edge is 50 dp converted to pixels; iconRect spans that size in both directions from the
     * origin.
     */
    private final int iconSize = DensityUtil.dpToPx(CameraApp.getApplication(), 50.0f);
    private final int iconSizeCopy = iconSize;
    private Rect iconRect = new Rect(0, 0, iconSizeCopy, iconSize);
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean enabled = true;

    /**
     * While disabled, loadIcon starts no new icon task; cached icons still show.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void loadIcon(ImageView imageView, FilterItem item) {
        if (item != null && imageView != null) {
            item.getPackageName();
            Drawable drawable = iconCache.get(item.getPackageName());
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else if (enabled) {
                // On a cache miss the decode task is queued with the view and item; the Boolean
                // result of the future is never read here.
                executor.submit(new IconDecodeTask(imageView, item), Boolean.valueOf(true));
            }
        }
    }

    /**
     * shutdownNow stops the worker for good, so pass true only at final teardown; a later submit
     * to a shut-down executor is rejected. Any exception in here is printed and swallowed.
     */
    public void clearIcons(boolean needStopExecutor) {
        try {
            iconCache.clear();
            if (needStopExecutor) {
                executor.shutdownNow();
            }
            synchronized (bitmapLock) {
                cachedBitmap = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the view weakly so a queued task does not keep a discarded view alive; if the view was
     * collected or its tag now names another package, the task does nothing.
     */
    class IconDecodeTask implements Runnable {
        private final WeakReference<ImageView> viewRef;
        private FilterItem item;

        public IconDecodeTask(ImageView imageView, FilterItem resource) {
            viewRef = new WeakReference<>(imageView);
            item = resource;
        }

        @Override
        public void run() {
            if (item != null) {
                ImageView imageView = viewRef.get();
                if (imageView != null) {
                    FilterItem tagObj = (FilterItem) imageView.getTag();
                    synchronized (bitmapLock) {
                        if (imageView != null && tagObj != null && item != null && tagObj.getPackageName().equals(item.getPackageName())) {
                            // May be null when a local icon drawable cannot be found; the handler
                            // then ignores the message.
                            RoundedBitmapDrawable dst = buildRoundedIcon(tagObj);
                            Message msg = Message.obtain(uiHandler, HANDLER_UPDATE_ICON);
                            FilterIconMessage iconMessage = new FilterIconMessage();
                            iconMessage.view = imageView;
                            iconMessage.item = item;
                            msg.obj = iconMessage;
                            iconMessage.drawable = dst;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the filter from the item's local path and package name, runs it over cachedBitmap,
     * and rounds the result with radius 5 before posting it like an IconDecodeTask result.
     */
    class FilterApplyTask implements Runnable {
        private final WeakReference<ImageView> viewRef;
        private FilterItem item;

        public FilterApplyTask(ImageView imageView, FilterItem resource) {
            viewRef = new WeakReference<>(imageView);
            item = resource;
        }

        @Override
        public void run() {
            if (item != null) {
                ImageView imageView = viewRef.get();
                FilterItem tagObj = (FilterItem) imageView.getTag();
                synchronized (bitmapLock) {
                    if (cachedBitmap != null && imageView != null && tagObj != null && item != null && tagObj.getPackageName().equals(item.getPackageName())) {
                        GPUImageFilter filter = FilterFactory.createFilter(CameraApp.getApplication(), item.getLocalPath(), item.getPackageName());
                        Bitmap dstBitmap = FilterImageProcessor.applyFilter(cachedBitmap, filter);
                        Message msg = Message.obtain(uiHandler, HANDLER_UPDATE_ICON);
                        FilterIconMessage iconMessage = new FilterIconMessage();
                        iconMessage.view = imageView;
                        iconMessage.item = item;
                        msg.obj = iconMessage;
                        iconMessage.drawable = BitmapUtils.toRoundedDrawable(CameraApp.getApplication(), dstBitmap, 5.0f);
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Carries the target view, the item the icon was built for, and the finished drawable from a
     * worker thread to uiHandler.
     */
    protected class FilterIconMessage {
        ImageView view;
        FilterItem item;
        Drawable drawable;
    }

    /**
     * The fixed original package name uses a bundled mipmap. A local resource uses the bitmap of
     * its icon drawable, and returns null when there is no drawable. Any other item reaches the
     * rounding step with dstBitmap still null.
     */
    private RoundedBitmapDrawable buildRoundedIcon(FilterItem item) {
        Bitmap dstBitmap = null;
        if ("com.filter.plugins.original".equals(item.getPackageName())) {
            dstBitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), R.mipmap.filter_original);
        } else {
            if (item.isLocalResource()) {
                Drawable drawable = FilterFactory.getIconDrawable(CameraApp.getApplication(), item.getLocalPath(), item.getPackageName());
                if (drawable == null) {
                    return null;
                } else {
                    dstBitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
        }
        return BitmapUtils.toRoundedDrawable(CameraApp.getApplication(), dstBitmap, 5.0f);
    }
}
