/*
 * Decodes font files into Typeface objects on a background pool and applies them to TextViews on
 * the main thread, keeping up to 10 recent typefaces in an LRU cache keyed by font name.
 * loadTypeface() serves cache hits at once; on a miss it submits a DecodeTask, whose result
 * travels as a DecodeResult message to mainHandler. A result is applied and cached only if the
 * TextView's tag equals the font name, both before decoding and when the message arrives.
 * pendingTasks and targetsByKey let a repeat request for a font still decoding retarget the
 * running task to the newer TextView.
 */
package com.miritix.camera.android.edit.text.decode;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.edit.text.utils.IAssignTypefaceContainer;
import com.miritix.camera.android.util.CpuUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TypefaceDecoder {

    /**
     * Bound to the main looper, so cache writes and setTypeface calls from decode results run on
     * the UI thread.
     */
    private Handler mainHandler;

    protected ExecutorService executor;
    private ThreadFactory threadFactory;

    private LinkedHashMap<String, Typeface> typefaceCache;
    private HashMap<String, Future> pendingTasks;
    private HashMap<String, TextViewTypefaceTarget> targetsByKey;

    public TypefaceDecoder() {
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 514: a decoded typeface is ready
                if (msg.what == 514) {
                    DecodeResult decodeResult = (DecodeResult) msg.obj;
                    if (decodeResult.typeface != null && decodeResult.target != null) {
                        // Checked again because the view may have been rebound during decoding. A
                        // stale result is neither applied nor cached, so that font is decoded
                        // again on its next request.
                        if (!TextUtils.isEmpty(decodeResult.key) && decodeResult.target.assignTo(decodeResult.key)) {
                            // 赋值，并加入缓存
                            decodeResult.target.setTypeface(decodeResult.typeface);
                            typefaceCache.put(decodeResult.key, decodeResult.typeface);
                        }
                    }
                }
            }
        };
        threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "TypefaceDecodeTask #" + counter.getAndIncrement());
            }
        };
        // With an unbounded queue the pool stays at CPU_COUNT + 1 threads. For example, with 4
        // CPUs five decodes run at once and further tasks wait in the queue.
        executor = new ThreadPoolExecutor(
                CpuUtil.CPU_COUNT + 1,
                CpuUtil.CPU_COUNT * 2 + 1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        // LRU cache holding at most 10 typefaces
        typefaceCache = new LinkedHashMap<String, Typeface>(10, 0.5f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Typeface> eldest) {
                // Access order is on, so the get() in loadTypeface refreshes an entry. Putting an
                // 11th key evicts the least recently used one.
                if (size() > 10) {
                    return true;
                }
                return super.removeEldestEntry(eldest);
            }
        };
        pendingTasks = new HashMap<>();
        targetsByKey = new HashMap<>();
    }

    public void loadTypeface(TextView textView, FontItem fontItem) {
        if (textView == null || fontItem == null) {
            return;
        }
        String key = fontItem.getName();
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            textView.setTypeface(typeface);
        } else {
            // Resets the view first so a recycled TextView does not keep another item's font while
            // this one decodes.
            textView.setTypeface(Typeface.DEFAULT);
            // After cancelAll() no new decode starts, and the view stays on the default typeface.
            if (executor.isShutdown() || executor.isTerminated()) {
                return;
            }
            Future pendingTask = pendingTasks.get(key);
            // A finished task counts as absent, so a font whose earlier result was discarded is
            // decoded again.
            if (pendingTask == null || pendingTask.isDone()) {
                TextViewTypefaceTarget textViewTarget = new TextViewTypefaceTarget(textView);
                Future task = executor.submit(new DecodeTask(textViewTarget, fontItem), true);
                pendingTasks.put(key, task);
                targetsByKey.put(key, textViewTarget);
            } else {
                // Retargets the running task to this view; the view passed earlier stays on the
                // default typeface.
                TextViewTypefaceTarget textViewTarget = targetsByKey.get(key);
                textViewTarget.setView(textView);
            }
        }
    }

    /**
     * Interrupts running decodes, stops the pool and empties the cache. After this call,
     * loadTypeface only sets the default typeface.
     */
    public void cancelAll() {
        try {
            for (String key : pendingTasks.keySet()) {
                pendingTasks.get(key).cancel(true);
            }
            pendingTasks.clear();
            executor.shutdownNow();
            typefaceCache.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    class DecodeTask implements Runnable {
        private final TextViewTypefaceTarget target;

        private FontItem item;

        public DecodeTask(TextViewTypefaceTarget target, FontItem item) {
            this.target = target;
            this.item = item;
        }

        @Override
        public void run() {
            try {
                // Skips reading the file if the view has already moved to another font.
                if (item != null && target.assignTo(item.getName())) {
                    Message msg = Message.obtain(mainHandler, 514);
                    DecodeResult result = new DecodeResult();
                    // Any exception, such as an unreadable file, is printed and no message is
                    // sent, so the view keeps the default typeface.
                    result.typeface = Typeface.createFromFile(item.getLocalPath());
                    result.target = target;
                    result.key = item.getName();
                    msg.obj = result;
                    mainHandler.sendMessage(msg);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the TextView weakly so a queued decode does not keep the view alive. assignTo()
     * compares the view's tag with the font name.
     */
    public static class TextViewTypefaceTarget implements IAssignTypefaceContainer {
        private WeakReference<TextView> viewRef;

        public TextViewTypefaceTarget(TextView imageView) {
            this.viewRef = new WeakReference<>(imageView);
        }

        /**
         * Replaces the reference so a pending result goes to the newer view.
         */
        public void setView(TextView imageView) {
            viewRef = new WeakReference<>(imageView);
        }

        @Override
        public boolean assignTo(String key) {
            TextView imageView = viewRef.get();
            return imageView != null && imageView.getTag() != null && imageView.getTag().equals(key);
        }

        @Override
        public void setTypeface(Typeface typeface) {
            TextView imageView = viewRef.get();
            if (imageView != null) {
                imageView.setTypeface(typeface);
            }
        }
    }

    protected class DecodeResult {
        Typeface typeface;
        TextViewTypefaceTarget target;
        String key;
    }
}
