/*
 * Keeps a cell's unfiltered photo and the latest filtered result, which starts as the photo
 * itself. setFilter and setIntensity both end in apply, which renders the original through the
 * filter as it is at that moment and tells the listener. In async mode the renders queue on one
 * worker thread and finish in call order. release stops further renders and callbacks.
 */
package com.miritix.camera.android.collage.editor;

import android.graphics.Bitmap;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.FilterImageProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The filter of one collage cell: the cell's photo rendered through the chosen filter at the
 * chosen intensity. Rendering runs on a worker thread when async (one at a time, in order); the
 * listener hears of each new result.
 */
public class CollageFilterEditor {

    public interface EditorUpdateListener {
        void onUpdate();
    }

    private final Bitmap originalBitmap;
    /**
     * Volatile because in async mode the worker thread writes it while the UI thread reads it.
     */
    private volatile Bitmap resultBitmap;
    private final EditorUpdateListener listener;
    private final ExecutorService worker;
    private GPUImageFilter filter;
    private float intensity = 1f;
    private volatile boolean released;

    public CollageFilterEditor(Bitmap source, EditorUpdateListener listener, boolean async) {
        this.originalBitmap = source;
        this.resultBitmap = source;
        this.listener = listener;
        // Async uses a single-thread executor, so renders run one at a time and in order;
        // otherwise no worker exists and apply renders on the calling thread.
        this.worker = async ? Executors.newSingleThreadExecutor() : null;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        if (filter != null) {
            // The filter's own intensity is adopted, so an intensity set before any filter does
            // not carry over to it.
            intensity = filter.getIntensity();
        }
        apply();
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // With no filter the value is only stored and nothing is rendered.
        if (filter != null) {
            filter.setIntensity(intensity);
            apply();
        }
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean canAdjustIntensity() {
        return filter != null && filter.isSupportIntensity();
    }

    private void apply() {
        // Captured at queue time, so a later setFilter does not change which filter a queued job
        // uses; intensity changes on that same filter object still reach it.
        final GPUImageFilter current = filter;
        Runnable render = new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                // A null filter puts the original back as the result without rendering.
                resultBitmap = current == null ? originalBitmap : FilterImageProcessor.applyFilter(originalBitmap, current);
                // Checked again because release can come while rendering; in async mode the
                // listener is called on the worker thread.
                if (listener != null && !released) {
                    listener.onUpdate();
                }
            }
        };
        if (worker != null) {
            worker.execute(render);
        } else {
            render.run();
        }
    }

    public void release() {
        // Set first, so queued jobs that still start skip their work; shutdownNow then drops the
        // queue and interrupts a running job.
        released = true;
        if (worker != null) {
            worker.shutdownNow();
        }
    }
}
