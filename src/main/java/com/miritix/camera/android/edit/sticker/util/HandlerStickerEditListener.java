/*
 * Wraps a StickerEditListener so each of its callbacks reaches the wrapped one on the thread of
 * the given handler's looper, which lets sticker code report from any thread. Each override
 * captures its arguments in a lambda and hands it to run.
 */
package com.miritix.camera.android.edit.sticker.util;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

/**
 * Hands every callback on to the wrapped listener on the handler's thread: at once when called
 * there, else posted.
 */
public class HandlerStickerEditListener extends StickerEditListener {

    /**
     * Its looper decides which thread the wrapped listener is called on.
     */
    private final Handler handler;
    private final StickerEditListener listener;

    public HandlerStickerEditListener(Handler handler, StickerEditListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    private void run(Runnable runnable) {
        // On the handler's own thread the call is made at once, so it finishes before the caller
        // goes on; from any other thread it is queued and runs later, in posting order.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void onStickersChanged(final boolean hasStickers) {
        run(() -> listener.onStickersChanged(hasStickers));
    }

    @Override
    public void onDimChanged(final float dim) {
        run(() -> listener.onDimChanged(dim));
    }

    @Override
    public void onStickerSelected(final AbstractStickerBean sticker) {
        run(() -> listener.onStickerSelected(sticker));
    }

    @Override
    public void onStickerDeselected(final AbstractStickerBean sticker) {
        run(() -> listener.onStickerDeselected(sticker));
    }

    @Override
    public void onStickerMoving(final AbstractStickerBean sticker, final PointF center) {
        // The same PointF object is handed over, not a copy, so a posted call reads its values as
        // they are when it runs.
        run(() -> listener.onStickerMoving(sticker, center));
    }

    @Override
    public void onStickerMoved(final AbstractStickerBean sticker, final PointF center) {
        run(() -> listener.onStickerMoved(sticker, center));
    }

    @Override
    public void onOperation(final int operation, final AbstractStickerBean sticker) {
        run(() -> listener.onOperation(operation, sticker));
    }

    @Override
    public void onCommit() {
        run(listener::onCommit);
    }

    @Override
    public void onWarpChanged(final boolean canUndo, final boolean canRedo, final boolean effected) {
        run(() -> listener.onWarpChanged(canUndo, canRedo, effected));
    }

    @Override
    public void onExitEdit() {
        run(listener::onExitEdit);
    }
}
