/*
 * Base for activities that sets up analytics on creation and keeps each instance registered in
 * ActivityStack from onCreate to onDestroy. It also reports resume and pause to the Umeng
 * MobclickAgent.
 */
package com.miritix.camera.android.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.miritix.camera.android.analytics.AnalyticsInit;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsInit.init();
        ActivityStack.getInstance().addActivity(this);
    }

    public void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public boolean isFinishing() {
        // Also reports true once the activity is destroyed, which finish below relies on.
        if (super.isFinishing() || super.isDestroyed()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        // Makes repeated finish calls, or one after destruction, return without reaching
        // super.finish.
        if (isFinishing()) {
            return;
        }
        super.finish();
    }
}
