package com.miritix.camera.android.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.miritix.camera.android.TestDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzDebugTest {
    @Test
    public void dbg() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        System.out.println("DBG frags " + a.getSupportFragmentManager().getFragments() + " pager " + a.mVpMain + " children " + (a.mVpMain == null ? -1 : a.mVpMain.getChildCount()) + " adapter " + (a.mVpMain == null ? null : a.mVpMain.getAdapter()));
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("DBG frags " + a.getSupportFragmentManager().getFragments() + " children " + (a.mVpMain == null ? -1 : a.mVpMain.getChildCount()) + " w " + a.mVpMain.getWidth() + " attached " + a.mVpMain.isAttachedToWindow()+ " finishing " + a.isFinishing());
    }
}
