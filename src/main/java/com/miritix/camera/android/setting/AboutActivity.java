/*
 * Fills the about layout's version text from the app's version name and routes the back arrow and
 * logo clicks through one onClick, which tells the two views apart by id. The back arrow closes
 * the screen; every logo tap is handed to the shared test manager together with this activity, so
 * the manager, not this screen, decides what a tap leads to.
 */
package com.miritix.camera.android.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.testmode.AbTestManager;
import com.miritix.camera.android.version.AppVersion;

/**
 * The settings (about) screen: app name and version. Tapping the logo repeatedly opens the hidden
 * test dialog.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, AppVersion.getVersionName()));
        findViewById(R.id.iv_about_back).setOnClickListener(this);
        findViewById(R.id.iv_about_logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_about_back) {
            finish();
        } else if (v.getId() == R.id.iv_about_logo) {
            AbTestManager.getInstance().onSecretTap(this);
        }
    }
}
