/*
 * Runs a task's work on a shared pool and hands the result to the main thread. executeOnExecutor
 * calls onPreExecute synchronously on the caller's thread, then submits a runnable that records
 * its thread in worker so cancel can interrupt it. It skips doInBackground if the task is already
 * cancelled and posts a callback to the main looper even when the work throws. The cancelled flag,
 * read at delivery time, picks onCancelled or onPostExecute.
 */
package com.miritix.camera.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's own AsyncTask: doInBackground on a pool thread, onPreExecute before it on the calling
 * thread, then onPostExecute (or onCancelled once cancel was called) on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * With an unbounded queue, work beyond the two core threads waits in the queue rather than
     * starting more threads.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread wherever execute was
     * called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Volatile because cancel writes it from any thread while the pool thread and the main thread
     * read it.
     */
    private volatile boolean cancelled;
    /**
     * Non-null only while the runnable is running, so cancel interrupts a thread only during this
     * task's work.
     */
    private volatile Thread worker;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Result result = null;
                try {
                    // A task cancelled before its pool thread starts never runs doInBackground and
                    // delivers null to onCancelled.
                    if (!cancelled) {
                        result = doInBackground(params);
                    }
                } finally {
                    // Cleared before delivery, so a cancel after the work ends does not interrupt
                    // a pool thread that may be running other work.
                    worker = null;
                    final Result done = result;
                    // Posted from finally, so a throwing doInBackground still delivers null to the
                    // main thread before the exception continues on the pool thread.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read at delivery, so a cancel between the end of the work and this
                            // callback still routes the result to onCancelled.
                            if (cancelled) {
                                onCancelled(done);
                            } else {
                                onPostExecute(done);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    /** Marks the task cancelled (interrupting its thread if asked); false if it was already. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        Thread thread = worker;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    /** Runs a plain runnable on the pool. */
    public static void execute(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
