/*
 * Spaces the horizontal sticker strip using 5 dp converted to pixels once per decoration. The
 * first cell gets 5 dp on both sides and every other cell gets 5 dp on its right, so the gaps and
 * both strip ends are all 5 dp.
 */
package com.miritix.camera.android.edit.body.sticker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;

public class StickerSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int leftPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F);
    private final int rightPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        if (index == 0) {
            outRect.left = leftPadding;
            outRect.right = rightPadding;
        } else {
            outRect.right = rightPadding;
        }
    }

}
