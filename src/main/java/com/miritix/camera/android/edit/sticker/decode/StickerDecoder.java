/*
 * Loads sticker drawables from a named package as bitmaps, either on a worker pool with the result
 * handed back on the main thread, or synchronously on the caller's thread. The asynchronous path
 * checks an LRU map first. On a miss it submits a DecodeTask, or, if a task for the same key is
 * still running, points that task's WeakCallback at the newest requester. The task decodes and
 * posts a DecodeResult to mainHandler, which calls back and caches only if the requester still
 * matches the key. Half-size and full-size results share the LRU map under different keys, and
 * release cancels pending work and shuts the pool down for good.
 */
package com.miritix.camera.android.edit.sticker.decode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.miritix.camera.android.edit.photo.BitmapCallback;
import com.miritix.camera.android.util.CpuUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StickerDecoder {

    /**
     * Message code for decode results; it only has to be unique among the messages mainHandler
     * handles.
     */
    private static final int MSG_PHOTO_LOAD = 257;

    /**
     * Bound to the main looper, so every onBitmapLoaded from a decode and every lruCache write
     * made here happens on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PHOTO_LOAD) {
                DecodeResult result = (DecodeResult) msg.obj;
                // A result whose requester has since been rebound to another key fails
                // isCacheKeyMatch and is neither delivered nor cached.
                if (result.bitmap != null && !result.bitmap.isRecycled() && result.callback != null) {
                    if (!TextUtils.isEmpty(result.key) && result.callback.isCacheKeyMatch(result.key)) {
                        //callback.isCacheKeyMatch 为防止每次viewholder重置，回调非本次图片
                        result.callback.onBitmapLoaded(result.bitmap);
                        // cacheKey has "#original" appended for full-size decodes, so the
                        // half-size and full-size bitmaps of one sticker do not overwrite each
                        // other.
                        lruCache.put(result.cacheKey, result.bitmap);
                    }
                }
            }
        }
    };

    /**
     * Names worker threads with a counter starting at 1, so the first is "StickerDecodeTask #1".
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "StickerDecodeTask #" + threadCount.getAndIncrement());
        }
    };

    /**
     * Filled only by decodeSync, never evicted, and emptied only by release.
     */
    private HashMap<String, Bitmap> memoryCache = new HashMap<>(); // 防止被回收的静态资源
    /**
     * Access-ordered map holding at most 64 bitmaps, built in the constructor.
     */
    private LinkedHashMap<String, Bitmap> lruCache;
    protected ExecutorService executor;

    /**
     * Keyed like lruCache; entries stay after their task finishes and are replaced the next time
     * the key misses the cache.
     */
    private HashMap<String, Future> pendingFutures;
    /**
     * Holds each in-flight WeakCallback strongly, because DecodeTask keeps only a weak reference
     * to it.
     */
    private HashMap<String, WeakCallback> pendingCallbacks;

    public StickerDecoder() {
        // Because the queue is unbounded, the pool never grows past its core size; with 4 CPUs
        // that is 5 threads, and allowCoreThreadTimeOut lets idle ones exit after 30 s.
        executor = new ThreadPoolExecutor(CpuUtil.CPU_COUNT + 1, 2 * CpuUtil.CPU_COUNT + 1,
                30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        // The third argument true makes get move an entry to the end, so the eldest entry is the
        // least recently used one.
        lruCache = new LinkedHashMap<String, Bitmap>(64, 0.5f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // Inserting a 65th entry evicts the least recently used bitmap.
                if (size() > 64) {
                    return true;
                }
                return super.removeEldestEntry(eldest);
            }
        };
        pendingFutures = new HashMap<>();
        pendingCallbacks = new HashMap<>();
    }

    /**
     * 异步加载，减小内存
     */
    public void loadAsync(BitmapCallback callback, String resourceName, String packageName, Resources resources) {
        // With package "p" and name "s" the key is "p/s" where the file separator is "/".
        String key = buildKey(resourceName, packageName);
        Bitmap cachedBitmap = lruCache.get(key);
        if (cachedBitmap != null) {
            // A cache hit calls back at once on the caller's thread, without the key check used
            // for decoded results.
            callback.onBitmapLoaded(cachedBitmap);
        } else {
            // After release the pool is shut down, so a cache miss returns without ever calling
            // back.
            if (executor.isShutdown() || executor.isTerminated()) {
                return;
            }
            Future future = pendingFutures.get(key);
            // isDone is also true for a cancelled task, so a cancelled or finished request is
            // resubmitted.
            if (future == null || future.isDone()) {
                WeakCallback weakCallback = new WeakCallback(callback);
                DecodeTask task = new DecodeTask(weakCallback, resourceName, packageName, key, resources);
                future = executor.submit(task, true);
                pendingFutures.put(key, future);
                pendingCallbacks.put(key, weakCallback);
            } else {
                // A second request for a key still in flight only retargets the existing
                // WeakCallback, so the latest requester gets the one result and earlier ones get
                // nothing from this task.
                pendingCallbacks.get(key).setCallback(callback);
            }
        }
    }

    /**
     * 原始尺寸
     */
    public void loadAsyncOriginal(BitmapCallback callback, String resourceName, String packageName, Resources resources) {
        String key = buildKey(resourceName, packageName);
        // The "#original" key separates full-size requests in the cache and pending maps, while
        // the task still receives the plain key so the requester's isCacheKeyMatch sees the key it
        // expects.
        String cacheKey = originalCacheKey(key);
        Bitmap cachedBitmap = lruCache.get(cacheKey);
        if (cachedBitmap != null) {
            callback.onBitmapLoaded(cachedBitmap);
        } else {
            if (executor.isShutdown() || executor.isTerminated()) {
                return;
            }
            Future future = pendingFutures.get(cacheKey);
            if (future == null || future.isDone()) {
                WeakCallback weakCallback = new WeakCallback(callback);
                DecodeTask task = new DecodeTask(weakCallback, resourceName, packageName, key, resources, false);
                future = executor.submit(task, true);
                pendingFutures.put(cacheKey, future);
                pendingCallbacks.put(cacheKey, weakCallback);
            } else {
                pendingCallbacks.get(cacheKey).setCallback(callback);
            }
        }
    }

    /**
     * Decodes at full size on the caller's thread and keeps the bitmap in memoryCache until
     * release; returns null when resources is null or decoding yields nothing, and a null result
     * is not cached, so the next call tries again.
     */
    public Bitmap decodeSync(String resourceName, String packageName, Resources resources) {
        if (resources == null) {
            return null;
        }
        String key = buildKey(resourceName, packageName);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(resourceName, "drawable", packageName));
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public String buildKey(String name, String packageName) {
        return packageName + File.separator + name;
    }

    private static String originalCacheKey(String key) {
        return key + "#original";
    }

    /**
     * Cancels every pending task, drops cached bitmaps and shuts the pool down; any Throwable is
     * only printed.
     */
    public void release () {
        try {
            Iterator<String> iterator = pendingFutures.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Future future = pendingFutures.get(key);
                // cancel(true) interrupts a decode that is running and keeps a queued one from
                // starting.
                future.cancel(true);
            }
            pendingFutures.clear();
            memoryCache.clear();
            executor.shutdownNow();
            lruCache.clear();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    class DecodeTask implements Runnable {

        /**
         * Weak, so a queued task does not keep the WeakCallback alive once pendingCallbacks no
         * longer holds it.
         */
        private final WeakReference<WeakCallback> callbackRef;

        private String resourceName;
        private String packageName;
        private String key;
        private Resources resources;
        private boolean downsample;

        public DecodeTask(WeakCallback callback, String resourceName, String packageName, String key, Resources resources) {
            this(callback, resourceName, packageName, key, resources, true);
        }

        public DecodeTask(WeakCallback callback, String resourceName, String packageName, String key, Resources resources, boolean downsample) {
            this.callbackRef = new WeakReference<>(callback);
            this.resourceName = resourceName;
            this.packageName = packageName;
            this.key = key;
            this.resources = resources;
            this.downsample = downsample;
        }

        @Override
        public void run() {
            try {
                // Both checks run before decoding, so a requester that has been collected or
                // rebound costs no decode.
                if (key == null) {
                    return;
                }
                BitmapCallback callback = callbackRef.get();
                if (callback == null || !callback.isCacheKeyMatch(key)) {
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;
                // A sample size of 2 halves each dimension of the full decode, so 200x200 becomes
                // 100x100 with a quarter of the pixels.
                options.inSampleSize = downsample ? 2 : 1;

                Bitmap bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(resourceName, "drawable", packageName), options);
                // On a failed decode nothing is posted and the requester is never called; the
                // future is done, so the next load for the key submits again.
                if (bitmap == null) {
                    return;
                }
                // Message.obtain reuses a pooled Message aimed at mainHandler.
                Message message = Message.obtain(mainHandler, MSG_PHOTO_LOAD);
                DecodeResult result = new DecodeResult();
                result.bitmap = bitmap;
                result.callback = callback;
                result.key = key;
                // Must match the key the load method put in pendingFutures, so the plain key for
                // half size and the "#original" form for full size.
                result.cacheKey = downsample ? key : originalCacheKey(key);
                message.obj = result;
                mainHandler.sendMessage(message);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Indirection so a queued decode does not keep the requester alive and its target can be
     * swapped by setCallback. Once the target is collected, isCacheKeyMatch is false and onBitmapLoaded does
     * nothing.
     */
    public static class WeakCallback implements BitmapCallback {

        /**
         * Replaced as a whole by setCallback instead of being mutated.
         */
        private WeakReference<BitmapCallback> callbackRef;

        public WeakCallback(BitmapCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        public void setCallback(BitmapCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public boolean isCacheKeyMatch(String key) {
            // A collected target counts as a mismatch, which stops both the decode in
            // DecodeTask.run and the delivery in mainHandler.
            BitmapCallback callback = callbackRef.get();
            return callback != null && callback.isCacheKeyMatch(key);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            BitmapCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        }
    }

    /**
     * Carries a decoded bitmap from a worker thread to mainHandler: key is checked against the
     * requester, and cacheKey is the lruCache slot.
     */
    protected class DecodeResult {
        Bitmap bitmap;
        BitmapCallback callback;
        String key;
        String cacheKey;
    }
}
