/*
 * Shows the notification-prompt layout as a full-width panel at the bottom of the window and
 * closes it by itself 2.5 seconds later.
 */
package com.miritix.camera.android.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;

/**
 * 检查权限时显示提示
 */

public class CheckPerActivity extends BaseActivity {
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_notifi_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // -1 and -2 are MATCH_PARENT for the width and WRAP_CONTENT for the height.
        window.setLayout(-1,-2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!isFinishing()){
                  finish();
              }
            }
        },2500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending auto-finish so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
