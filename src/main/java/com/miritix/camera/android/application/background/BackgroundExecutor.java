package com.miritix.camera.android.application.background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs one after another on a worker thread named after the job.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    /** Runs runnable with the given thread priority (Thread.MIN_PRIORITY..MAX_PRIORITY) under the name. */
    public void execute(final int priority, final String name, final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                thread.setName(name);
                thread.setPriority(priority);
                runnable.run();
            }
        });
    }
}
