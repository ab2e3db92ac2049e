/*
 * Drives the ad loaders under Robolectric. Each test asks for an ad and runs the main looper's
 * queued tasks so the callbacks are delivered, and only then checks what its listener recorded.
 * Native loads report through one shared listener into results, so a test can check that exactly
 * one callback came and whether it carried a NativeAd or an AdError. The reward and unlock tests
 * build an activity and move the clock three seconds before loading. The interstitial, reward and
 * unlock tests record through their own listener types into local arrays or lists.
 */
package mobi.melvono.nad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.adloader.AdLoadedListener;
import com.miritix.camera.android.ad.adloader.UnlockAdManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * Holds each NativeAd or AdError in callback order. JUnit builds a new test instance for every
     * test method, so only the loop that loads several slots in one test has to clear it.
     */
    private final List<Object> results = new ArrayList<>();

    private final NativeAdLoader.AdLoadListener nativeListener = new NativeAdLoader.AdLoadListener() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            results.add(nativeAd);
        }

        @Override
        public void onError(AdError error) {
            results.add(error);
        }
    };

    @Test
    public void aSlotOfEachNativeNetworkGetsItsAdThroughItsEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Paired by index with dsps, and the loop runs over slots.length, so both arrays must stay
        // the same length; for example, index 3 expects slot 64406 to give the DSP type
        // TENCENT_NATIVE.
        String[] slots = {"64401", "10002", "00701", "64406", "64407", "10111", "YOUR_AD_SLOT_ID", "11001"};
        String[] dsps = {"TOUTIAO_NATIVE", "TOUTIAO_DRAW", "TOUTIAO_BANNER", "TENCENT_NATIVE", "BAIDU_NATIVE",
                "BAIDU_BANNER", "ADMOB_NATIVE_ADVANCED", "BOTTOM_NATIVE"};
        for (int i = 0; i < slots.length; i++) {
            results.clear();
            NativeAdLoader loader = new NativeAdLoader(activity, slots[i], R.layout.splash_ad_layout);
            loader.setAdLoadListener(nativeListener);
            loader.loadAd(1);
            // The loaders deliver through the main looper, so results stays empty until its queued
            // tasks run here.
            shadowOf(Looper.getMainLooper()).idle();

            // The slot id is the failure message. A size of exactly one rules out both a missing
            // callback and a second callback.
            assertEquals(slots[i], 1, results.size());
            NativeAd ad = (NativeAd) results.get(0);
            assertEquals(dsps[i], ad.getDspType());
            FrameLayout container = new FrameLayout(activity);
            ad.showIn(container);
            assertEquals(slots[i], 1, container.getChildCount());
        }
    }

    @Test
    public void aSlotOfEachInterstitialNetworkGetsItsAdThroughItsEngine() {
        for (String slot : new String[]{"00209", "10003", "10005"}) {
            final Ad[] loaded = new Ad[1];
            AdLoader2 loader = new AdLoader2(Robolectric.buildActivity(Activity.class).setup().get(), slot);
            loader.setListener(new AdLoader2.AdLoadListener() {
                @Override
                public void onError(AdError2 error) {
                }

                @Override
                public void onLoaded(Ad ad) {
                    loaded[0] = ad;
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onClicked() {
                }
            });
            loader.load();
            shadowOf(Looper.getMainLooper()).idle();
            // onError records nothing, so a failed load shows up only as a null here, with the
            // slot id as the message.
            assertNotNull(slot, loaded[0]);
        }
    }

    @Test
    public void theRewardSlotLoadsItsAdAndShowsItToTheEnd() {
        Robolectric.buildActivity(Activity.class).setup();
        // The reward SDK is set up 3 s after the app starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final List<String> events = new ArrayList<>();
        AdRecordChecker.load("64405", new AdRecordChecker.AdLoadListener() {
            @Override
            public void onLoad(String slotId) {
                events.add("load " + slotId);
            }

            @Override
            public void onError(String slotId, String message) {
                events.add("error " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdRecordChecker.isRecorded("64405"));

        AdRecordChecker.show("64405", new AdRecordChecker.AdShowListener() {
            @Override
            public void onStart(String slotId) {
                events.add("start " + slotId);
            }

            @Override
            public void onFinish(String slotId, boolean rewarded) {
                events.add("finish " + rewarded);
            }

            @Override
            public void onError(String slotId, String message) {
                events.add("error " + message);
            }
        });
        // The test ends the reward ad by dismissing the latest dialog Robolectric has tracked; the
        // finish callback arrives only when the looper is idled afterwards.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Matches the whole sequence, so any error event, a repeated start or a finish with
        // rewarded false fails the test.
        assertEquals("[load 64405, start 64405, finish true]", events.toString());
    }

    @Test
    public void anUnlockListenerThatRemovesItselfOnLoadLeavesTheOthersTold() {
        Robolectric.buildActivity(Activity.class).setup();
        // The reward SDK is set up 3 s after the app starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final List<String> events = new ArrayList<>();
        AdLoadedListener oneShot = new AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                events.add("one-shot");
                // Removing itself while the manager is telling its listeners; the assertion below
                // needs the next listener to be told anyway.
                UnlockAdManager.getInstance().removeListener(this);
            }
        };
        AdLoadedListener other = new AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                events.add("other");
            }
        };
        UnlockAdManager.getInstance().addListener(oneShot);
        UnlockAdManager.getInstance().addListener(other);
        try {
            UnlockAdManager.getInstance().loadAd();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // UnlockAdManager is a shared singleton, so both listeners are removed even if loading
            // throws. Without this, they would outlive this test.
            UnlockAdManager.getInstance().removeListener(oneShot);
            UnlockAdManager.getInstance().removeListener(other);
        }

        assertEquals("[one-shot, other]", events.toString());
    }

    @Test
    public void aTapOnTheHouseAdWithNoAppForItsLinkKeepsTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no installed app opens the house ad's link
        shadowOf(activity.getApplication()).checkActivities(true);
        NativeAdLoader loader = new NativeAdLoader(activity, "11001", R.layout.splash_ad_layout);
        loader.setAdLoadListener(nativeListener);
        loader.loadAd(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The next line assumes the load succeeded; if the loader reported an AdError, the cast
        // fails with ClassCastException.
        FrameLayout container = new FrameLayout(activity);
        ((NativeAd) results.get(0)).showIn(container);

        // performClick returns true only when a click listener ran; the test passes only if that
        // listener keeps the missing-activity exception from escaping.
        assertTrue(container.getChildAt(0).performClick());
    }

    @Test
    public void aSlotWithNoEngineReportsAnError() {
        // Slot 99999 has no engine, so the loader answers through onError instead of onAdLoaded.
        NativeAdLoader loader = new NativeAdLoader(Robolectric.buildActivity(Activity.class).setup().get(), "99999", R.layout.splash_ad_layout);
        loader.setAdLoadListener(nativeListener);
        loader.loadAd(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("no engine for slot 99999", ((AdError) results.get(0)).getMessage());
    }
}
