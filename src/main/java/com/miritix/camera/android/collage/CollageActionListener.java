package com.miritix.camera.android.collage;

import com.miritix.camera.android.collage.view.SingleBlockView;

/**
 * What SimpleCollageView asks of its screen: the floating cover of a block that is dragged onto
 * another (to swap the two photos) and the edit panel of a tapped block. x and y are in the
 * collage view's coordinates.
 */
public interface CollageActionListener {
    /** A drag left the block: the cover starts at the block moved by moveX/moveY. */
    void showMoveCover(SingleBlockView view, float x, float y, float moveX, float moveY);

    /** A long press picked the block up. */
    void showCollageCover(SingleBlockView view, float x, float y);

    void showPopView(SingleBlockView view);

    void closePopView();

    void moveCollageCover(float x, float y);

    /** Dropped on another block: the photos were swapped, the cover just goes. */
    void closeCollageCoverAndChangBitmap();

    /** Dropped nowhere: the cover flies back to its block. */
    void closeCollageCover();
}
