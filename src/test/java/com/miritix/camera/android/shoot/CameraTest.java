/*
 * Robolectric tests that drive the camera page the way a user reaches it, from the launcher
 * through the home screen's camera tile. Each test pauses the choreographer, installs the test
 * device, grants storage, camera and audio permissions, and opens the camera with openCamera. It
 * then checks the shutter, self-timer, flash, touch-to-shoot, grid, crop ratio, focus, zoom and
 * brightness through views, stored preferences and private fields read by reflection. Settings
 * tests open the camera twice and finish the first activity in between, because a preference set
 * in one session must be read back by the next. The static helpers idle, openCamera and camera are
 * also imported by CameraVideoTest.
 */
package com.miritix.camera.android.shoot;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs B: the camera page as the home's camera tile opens it, on the cameras Robolectric gives.
 * GL draws nothing here, so where the renderer would read the shot frame back the test hands
 * the fragment that frame (what CameraRenderer.onDrawFrame does once isTakingPicture()).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Application app;

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks run only when the main looper's clock is
        // moved by idle or idleUntil, so each wait decides what has happened.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PrefsUtil.putInt(app, "sub_count", 1); // the subscribe pop-up already shown
    }

    /** Moves the clock in 100 ms steps, running what falls due. */
    static void idle(long ms) {
        // Waits in steps of at most 100 ms, with a shorter last step, so work posted by tasks that
        // run during the wait can also fall due within it. For example, 250 idles 100, 100 and 50
        // ms, and 0 idles nothing.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
        }
    }

    /** Launcher → home → camera tile; returns once the camera device is open. */
    static HomeActivity openCamera(Application app) throws Exception {
        // The package's launch intent goes to HomeActivity, so the home screen starts as it would
        // from a real launcher tap.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Lets the home screen's posted work run before the camera tile is tapped.
        idle(100);
        return tapCameraTile(activity);
    }

    /** The home's camera tile; returns once the camera device is open. */
    static HomeActivity tapCameraTile(HomeActivity activity) throws Exception {
        // A fresh tap, not a double tap: ClickUtil's static last tap outlives activities and tests
        // (the test clock restarts per test and moves only as the waits go).
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastViewId", 0);
        activity.findViewById(R.id.iv_home_camera).performClick();
        idle(100);
        // Page 1 of the home ViewPager is the camera page, so a tap that was ignored fails here
        // rather than in a later wait.
        assertEquals(1, activity.mVpMain.getCurrentItem());
        final CustomPreview preview = activity.findViewById(R.id.custom_preview);
        // The camera device opens asynchronously, so this polls the preview's private camera field
        // until it is set. A false result from idleUntil fails the test.
        assertTrue(TestDevice.idleUntil(() -> ReflectionHelpers.getField(preview, "camera") != null));
        return activity;
    }

    /**
     * Returns the first ControlFragment attached to the home screen, or null if none is attached.
     * Callers use the result directly.
     */
    static ControlFragment camera(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ControlFragment) {
                return (ControlFragment) f;
            }
        }
        return null;
    }

    /**
     * A non-empty 36×64 ARGB bitmap handed to onPictureTaken as the shot frame. The test later
     * needs the saved file to have a length above zero.
     */
    private static Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void theCameraTileOpensTheFrontCameraAndAShotGoesToThePreview() throws Exception {
        HomeActivity activity = openCamera(app);
        CustomPreview preview = activity.findViewById(R.id.custom_preview);
        assertTrue(preview.isFrontCamera());
        ControlFragment control = camera(activity);

        // The shutter click is followed by a 400 ms wait so the fragment reaches its
        // taking-picture state. Calling onPictureTaken then does what the renderer would do with
        // the frame it read back.
        activity.findViewById(R.id.record_btn).performClick();
        idle(400);
        assertTrue(control.isTakingPicture());
        control.onPictureTaken(frame());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // previewType 0 is the photo preview; the video test expects 1. The saved path has to sit
        // directly in SAVE_PATH and carry the shot prefix.
        assertEquals(0, next.getIntExtra("previewType", -1));
        File shot = new File(next.getStringExtra("previewPath"));
        assertEquals(new File(StoragePaths.SAVE_PATH), shot.getParentFile());
        assertTrue(shot.getName().startsWith("AplusCameraChina_") && shot.length() > 0);
    }

    @Test
    public void theSelfTimerCountsDownThreeSecondsBeforeTheShot() throws Exception {
        HomeActivity activity = openCamera(app);
        ControlFragment control = camera(activity);
        // One tap on the timer icon stores a delay of 3 under take_photo_delayed.
        activity.findViewById(R.id.setting_time_delayed_iv).performClick();
        assertEquals(3, PrefsUtil.getInt(app, "take_photo_delayed", 0));

        activity.findViewById(R.id.record_btn).performClick();
        idle(100);
        // 100 ms after the shutter the countdown shows "3". At 2.9 s no shot has been taken, and
        // by 3.5 s one has, which brackets the three-second delay.
        assertEquals("3", ((TextView) activity.findViewById(R.id.delay_time_tv)).getText().toString());
        idle(2800);
        assertFalse(control.isTakingPicture());
        idle(600);
        assertTrue(control.isTakingPicture());
    }

    @Test
    public void theFlashSettingComesBackAndLightsTheBackCameraForTheShot() throws Exception {
        HomeActivity first = openCamera(app);
        // The flash is switched on in the first session, which is then finished, so the second
        // session can only light the flash from the stored setting.
        first.findViewById(R.id.setting_light_iv).performClick();
        first.finish();

        HomeActivity activity = openCamera(app);
        final CustomPreview preview = activity.findViewById(R.id.custom_preview);
        // Switching cameras reopens the device, so this waits both for the back camera and for the
        // camera field to be set again.
        activity.findViewById(R.id.camera_switch_iv).performClick();
        assertTrue(TestDevice.idleUntil(() -> !preview.isFrontCamera() && ReflectionHelpers.getField(preview, "camera") != null));

        activity.findViewById(R.id.record_btn).performClick();
        // The device is read after the switch, so these are the back camera's parameters.
        final Camera device = ReflectionHelpers.getField(preview, "camera");
        // The flash for the shot shows up as torch mode on the back camera, polled because the
        // shutter handling is asynchronous.
        assertTrue(TestDevice.idleUntil(() ->
                Camera.Parameters.FLASH_MODE_TORCH.equals(device.getParameters().getFlashMode())));
    }

    /**
     * A tap is a down and an up at the same point, 50 ms apart, both based on the current uptime.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Two fingers spreading apart faster and faster. */
    private static void pinchOut(View view) {
        // Both fingers stay at y = 300 and are centred on x = 500. The span grows 200, 210, 230,
        // 270, 350, 510, so each step adds twice as much as the last (10, 20, 40, 80, 160).
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].y = 300;
        }
        int[] spans = {200, 210, 230, 270, 350, 510};
        for (int step = 0; step < spans.length; step++) {
            // At step 0 the fingers are at 400 and 600; at the last step they are at 245 and 755.
            at[0].x = 500 - spans[step] / 2f;
            at[1].x = 500 + spans[step] / 2f;
            // At step 0 the action is POINTER_DOWN with pointer index 1 in the index bits, which
            // reports the second finger going down. Later steps are MOVEs, 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A gesture has to begin with a single-pointer DOWN for finger 0 before the second
                // finger can join it.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (step + 1), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void withTouchToShootOnATapOnThePreviewShoots() throws Exception {
        HomeActivity activity = openCamera(app);
        ControlFragment control = camera(activity);
        View focus = activity.findViewById(R.id.focus_view);
        // With touch-to-shoot off, a tap on the focus view must not take a picture. After the
        // setting is stored as true, the same tap must.
        tap(focus, 200, 300);
        idle(400);
        assertFalse(control.isTakingPicture());

        activity.findViewById(R.id.setting_touch_iv).performClick();
        assertTrue(PrefsUtil.getBoolean(app, "take_photo_touch", false));
        tap(focus, 200, 300);
        idle(400);
        assertTrue(control.isTakingPicture());
    }

    @Test
    public void theGridLinesSettingShowsTheGridAndComesBack() throws Exception {
        HomeActivity first = openCamera(app);
        first.findViewById(R.id.setting_grid_iv).performClick();
        // The grid setting is stored under preview_grid_line, and the GL surface's gridVisible
        // flag is checked after the camera is reopened.
        assertTrue(PrefsUtil.getBoolean(app, "preview_grid_line", false));
        first.finish();

        HomeActivity activity = openCamera(app);
        Object surface = ReflectionHelpers.getField(activity.findViewById(R.id.custom_preview), "glSurfaceView");
        assertTrue((Boolean) ReflectionHelpers.getField(surface, "gridVisible"));
    }

    @Test
    public void theRatioButtonStepsTheCropFrom9x16To3x4AndItComesBack() throws Exception {
        HomeActivity first = openCamera(app);
        CustomPreview preview = first.findViewById(R.id.custom_preview);
        // The crop starts at 9:16. One tap on the ratio button moves it to 3:4 and stores
        // camera_preview_type 1, which the next session reads back.
        assertEquals(CustomPreview.CropRatio.RATTO_9_16, ReflectionHelpers.getField(preview, "cropMode"));
        first.findViewById(R.id.preview_setting).performClick();
        idle(100);
        assertEquals(CustomPreview.CropRatio.RATTO_3_4, ReflectionHelpers.getField(preview, "cropMode"));
        assertEquals(1, PrefsUtil.getInt(app, "camera_preview_type", 0));
        first.finish();

        HomeActivity activity = openCamera(app);
        // Lets the reopened preview apply the stored ratio before cropMode is read.
        idle(100);
        preview = activity.findViewById(R.id.custom_preview);
        assertEquals(CustomPreview.CropRatio.RATTO_3_4, ReflectionHelpers.getField(preview, "cropMode"));
    }

    @Test
    public void aTapFocusesThereAPinchZoomsAndTheBrightnessBarVibratesAtItsMiddle() throws Exception {
        HomeActivity activity = openCamera(app);
        CustomPreview preview = activity.findViewById(R.id.custom_preview);
        Camera device = ReflectionHelpers.getField(preview, "camera");
        Camera.Parameters parameters = device.getParameters();
        // Robolectric's default parameters are given auto focus, one focus area and zoom up to
        // 100, then written back, so the tap and pinch have something to change.
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(parameters).setMaxNumFocusAreas(1);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 100);
        device.setParameters(parameters);

        View focus = activity.findViewById(R.id.focus_view);
        // A tap on the focus view switches to auto focus with exactly one focus area at the tapped
        // point.
        tap(focus, 200, 300);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device.getParameters().getFocusMode());
        assertEquals(1, device.getParameters().getFocusAreas().size());

        pinchOut(focus);
        // Any zoom other than 0 shows the pinch-out was handled.
        assertNotEquals(0, device.getParameters().getZoom());

        SeekBar bar = ReflectionHelpers.getField(preview, "brightnessSeekBar");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Bar progress 80 gives the brightness filter a value of 0.2 (to within 1e-6).
        bar.setProgress(80);
        Object brightness = ReflectionHelpers.getField(preview, "brightnessFilter");
        assertEquals(0.2f, (Float) ReflectionHelpers.getField(brightness, "mBrightness"), 1e-6f);
        bar.setProgress(50);
        // Returning the bar to 50, its middle, makes the device vibrate for 50 ms.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
