package com.miritix.camera.android.edit.base;

import android.app.Activity;
import android.graphics.Bitmap;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.listener.FilterFrameListener;

/**
 * What an edit controller may ask of the editor that hosts it: PhotoEditActivity, or a controller
 * acting as navigator for another one.
 */
public interface EditSession {

    void navigationToFunction(int id, boolean recreate);

    void setBottomBarName(int id);

    void setConfirmEnable(boolean enable);

    void setUndoEnable(boolean enable);

    void setRedoEnable(boolean enable);

    void setCompareEnable(boolean enable);

    void updateSrcBitmap(Bitmap bitmap);

    void setFilter(GPUImageFilter filter);

    void requestRender();

    Activity getContext();

    Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter);

    void showLoading();

    void dismissLoading();

    void setFiltFrameListener(FilterFrameListener filterFrameListener);

    void setShowBaseImage(boolean show);

    void setBottomBarHeight(float height);
}
