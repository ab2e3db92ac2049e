/*
 * Shows a small centered dialog that offers two ways to pick a wallpaper image: the camera screen
 * or the gallery. Both paths start an activity for result from the owning activity, using request
 * code 10002 and function id 32. The result therefore returns to that activity's onActivityResult
 * either way. Each click logs an analytics event before the dialog dismisses itself.
 */
package com.miritix.camera.android.livewallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;

/**  动态壁纸图片来源的选择窗口
 * ***/
public class ChooseWallpaperDialog extends Dialog {

    private View cameraFilterView;
    private View editFilterView;
    private Activity activity;

    public ChooseWallpaperDialog(Activity paramContext) {
        super(paramContext, R.style.storeApplyDialog);
        activity = paramContext;
        // Inflated with no parent, so the root's own layout size is dropped; initView sets the
        // window to wrap content instead.
        View localView = LayoutInflater.from(activity)
                .inflate(R.layout.choose_img_wallpaper_dialog, null);
        //设置内容的View
        setContentView(localView);
        setCancelable(true);
        // Touching outside or pressing back cancels the dialog with no side effect, because the
        // cancel listener does nothing.
        setCanceledOnTouchOutside(true);
        initView(localView);
    }

    private void initView(View contentView) {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER;
        localLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        localLayoutParams.format = PixelFormat.RGBA_8888;
        //设置全部的属性
        getWindow().setAttributes(localLayoutParams);
        cameraFilterView = contentView.findViewById(R.id.camera_filter);
        editFilterView = contentView.findViewById(R.id.edit_filter);

        //两个选项的点击事件
        //照相机，弹出照相机
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both options share one listener and are told apart by view identity.
                if (v == cameraFilterView) {
                    Intent localIntent1 = new Intent(activity, HomeActivity.class);
                    localIntent1.putExtra("fuction_id", 32);
                    // Started from the owning activity rather than the dialog, so the result
                    // reaches that activity after the dialog is gone.
                    activity.startActivityForResult(localIntent1, 10002);
                    //上报统计事件
                    AnalyticsTracker.onEvent(activity, "WallCameraCli");
                    //从相册选择
                } else if (v == editFilterView) {
                    GalleryActivity.startGalleryForResultActivity(activity,
                            32, 10002);
                    //上报统计事件
                    AnalyticsTracker.onEvent(activity, "WallEditCli");
                }
                // Dismisses after either option, without waiting for the started screen.
                dismiss();
            }
        };
        cameraFilterView.setOnClickListener(clickListener);
        editFilterView.setOnClickListener(clickListener);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        WindowManager localWindowManager = (WindowManager)(CameraApp.getApplication().getSystemService("window"));
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
    }

}
