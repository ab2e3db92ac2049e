/*
 * Checks the splash screen's start-page ad. With an ad loaded, the skip label counts 3, 2, 1 one
 * second apart and then turns into a clickable skip that finishes the activity. With a request
 * already pending and no ad arriving, the screen closes on its own after 2500 ms. tearDown
 * releases the StartPageAdLoader singleton so loading state from one test doesn't carry into the
 * next.
 */
package com.miritix.camera.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.StartPageAdLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @After
    public void tearDown() {
        StartPageAdLoader.getInstance().release();
    }

    @Test
    public void showsTheStartPageAdAndCountsDownToSkip() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the posted work now so the ad is bound into ad_layout before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        TextView title = adLayout.findViewById(R.id.nad_native_ad_title_text);
        assertEquals("Test ad 900000401", title.getText().toString());
        TextView skip = activity.findViewById(R.id.ad_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("3", skip.getText().toString());
        // While the countdown runs the label isn't clickable, so the splash can't be skipped
        // early.
        assertFalse(skip.isClickable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.ad_skip), skip.getText().toString());
        assertTrue(skip.isClickable());
        // Reaching the skip text doesn't finish the activity by itself; only the tap below does.
        assertFalse(activity.isFinishing());

        skip.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesAfter2500MsWhenNoAdComes() {
        // A request still pending from before: this start sends none, and no ad arrives.
        StartPageAdLoader.getInstance().setLoading(true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // 2400 ms and then 100 more brackets the timeout: still open at 2400, finishing by 2500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        // ad_layout stays empty because no ad ever arrived.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
    }
}
