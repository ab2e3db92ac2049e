/*
 * Starts the permission-check prompt under Robolectric. It checks that the prompt registers itself
 * on the activity stack and then finishes itself. The main looper's clock is advanced by hand to
 * pin down when that happens.
 */
package com.miritix.camera.android.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ActivityStack;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckPerActivityTest {
    @Test
    public void promptShowsOnTheStackAndClosesItselfAfterTwoAndAHalfSeconds() {
        // Precondition: the app's static application handle and Robolectric's application are the
        // same object before any activity is built.
        assertSame(RuntimeEnvironment.getApplication(), CameraApp.getApplication());
        CheckPerActivity activity = Robolectric.buildActivity(CheckPerActivity.class).setup().get();
        assertSame(activity, ActivityStack.getInstance().findActivity(CheckPerActivity.class));
        // 2400 ms and then 200 more brackets the close: not finishing at 2400 but finishing by
        // 2600 ms matches the two and a half seconds named in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
