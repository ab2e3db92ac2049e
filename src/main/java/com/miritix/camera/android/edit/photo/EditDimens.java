/*
 * Holds the photo editor's 3 dp divider size, converted to pixels once when the class loads.
 */
package com.miritix.camera.android.edit.photo;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;

public class EditDimens {

    public static final int dividerSize = DensityUtil.dpToPx(CameraApp.getApplication(), 3.0f);
}
