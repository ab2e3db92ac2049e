/*
 * Opens each pop-up activity under Robolectric after ConfigManager is set up with a local config.
 * Each test checks that the expected view is on screen and that the page then closes, either on
 * its button or on its own. Frame callbacks are paused before every test, so countdowns advance
 * only when the test idles the clock; the drinking test turns them back on.
 */
package mobi.melvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import internal.monetization.config.ConfigManager;
import mobi.melvono.LocalConfig;
import mobi.melvono.ResourceIds;

/**
 * Each pop-up page with the bundled config: it shows its view, and its button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PopActivitiesTest {
    @Before
    public void setUp() {
        // the countdowns run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // Runs before each activity is built. The config's domain is a loopback address, so no
        // outside host is contacted.
        ConfigManager.init(RuntimeEnvironment.getApplication(),
                LocalConfig.LocalConfigBuilder.create().setDomainUrl("http://127.0.0.1:1").setPubId("10001").build());
    }

    /**
     * Passes only when the first child of rootId is a viewType, the page is still open, and a
     * click on buttonId leaves it finishing.
     */
    private static void assertClosesOn(Activity activity, int rootId, Class<?> viewType, int buttonId) {
        ViewGroup root = activity.findViewById(rootId);
        assertTrue(viewType.isInstance(root.getChildAt(0)));
        // Checked first, so that the finishing state seen next can only come from the click.
        assertFalse(activity.isFinishing());
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanerPop() {
        assertClosesOn(Robolectric.setupActivity(CleanerPopActivity.class), ResourceIds.ViewIds.monsdk_clean_activity_root,
                CleanerPopView.class, ResourceIds.ViewIds.monsdk_clean_pop_button_cancel);
    }

    @Test
    public void exitPop() {
        assertClosesOn(Robolectric.setupActivity(ExitPopActivity.class), ResourceIds.ViewIds.monsdk_exit_activity_root,
                ExitPopView.class, ResourceIds.ViewIds.monsdk_exit_pop_button_cancel);
    }

    @Test
    public void neckPop() {
        assertClosesOn(Robolectric.setupActivity(NeckPopActivity.class), ResourceIds.ViewIds.monsdk_neck_activity_root,
                NeckPopView.class, ResourceIds.ViewIds.monsdk_neck_pop_button_cancel);
    }

    @Test
    public void autoShowPageShowsItsGuideThenItsCountdownAndAd() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(AutoShowActivity.class);
        View guide = activity.findViewById(ResourceIds.ViewIds.monsdk_autoshow_guide);
        View result = activity.findViewById(ResourceIds.ViewIds.monsdk_autoshow_result);
        // The waits run in this order, so the guide is checked before the result. Each assertion
        // fails when idleUntil returns false.
        assertTrue(TestDevice.idleUntil(() -> guide.getVisibility() == View.VISIBLE));
        assertTrue(TestDevice.idleUntil(() -> result.getVisibility() == View.VISIBLE));
        assertEquals(1, ((ViewGroup) activity.findViewById(ResourceIds.ViewIds.monsdk_autoshow_result_ad_container)).getChildCount());

        assertFalse(activity.isFinishing());
        // No button is pressed: the page must finish by itself as the clock moves on.
        assertTrue(TestDevice.idleUntil(activity::isFinishing));
    }

    @Test
    public void drinkingPopClosesOnItsButtonOnceTheCountdownEnds() {
        // Unlike in the other tests, frame callbacks run freely here, so the page's countdown is
        // not held back by the paused choreographer.
        ShadowChoreographer.setPaused(false);
        Activity activity = Robolectric.setupActivity(DrinkingPopActivity.class);
        assertTrue(activity.findViewById(android.R.id.content) instanceof ViewGroup);
        // The page is the first child of the window's content view, not of a page-specific root as
        // in assertClosesOn.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof DrinkingResultPage);

        assertFalse(activity.isFinishing());
        activity.findViewById(ResourceIds.ViewIds.monsdk_drinking_pop_img_skip).performClick();
        assertTrue(activity.isFinishing());
    }
}
