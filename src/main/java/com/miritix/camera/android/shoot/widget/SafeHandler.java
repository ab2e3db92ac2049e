package com.miritix.camera.android.shoot.widget;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target weakly, so queued messages do not keep it alive; getTarget is null
 * once the target is collected.
 */
public class SafeHandler<T> extends Handler {
    private final WeakReference<T> targetRef;

    public SafeHandler(T target, Looper looper) {
        super(looper);
        targetRef = new WeakReference<>(target);
    }

    public T getTarget() {
        return targetRef.get();
    }
}
