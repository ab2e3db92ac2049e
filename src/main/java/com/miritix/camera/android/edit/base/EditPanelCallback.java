package com.miritix.camera.android.edit.base;

import com.miritix.camera.android.edit.adjust.AdjustGPUImageView;

/**
 * A controller that works on the editor's GPU image view directly; the editor hands the view over
 * when it shows the controller.
 */
public interface EditPanelCallback {
    void setAdjustImageView(AdjustGPUImageView adjustImageView);
}
