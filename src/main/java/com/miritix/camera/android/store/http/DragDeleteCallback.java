/*
 * Lets the rows of a RecyclerView be reordered by dragging them up or down, and reports each move
 * to a StoreItemCallback; swiping is turned off.
 */
package com.miritix.camera.android.store.http;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Passes a row dragged up or down to the list as a move. */
public class DragDeleteCallback extends ItemTouchHelper.Callback {
    private final StoreItemCallback callback;

    public DragDeleteCallback(StoreItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The drag flags are UP and DOWN and the swipe flags are 0, so rows move only vertically
        // and onSwiped has nothing to handle.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        callback.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
