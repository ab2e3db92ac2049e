/*
 * Wraps a layout resource in a FrameLayout; each constructor chains to the three-argument one,
 * which inflates the layout straight into this view and keeps the context.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.miritix.camera.R;

public class CameraSettingView extends FrameLayout {

    private Context context;

    public CameraSettingView(@NonNull Context context) {
        this(context, null);
    }

    public CameraSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children directly under this frame.
        LayoutInflater.from(context).inflate(R.layout.camera_setting_view_layout, this);
        this.context = context;
    }
}
