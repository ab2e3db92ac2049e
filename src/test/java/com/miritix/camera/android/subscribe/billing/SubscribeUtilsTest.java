package com.miritix.camera.android.subscribe.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeUtilsTest {
    @Test
    public void parseDurationCountsWeeksAndDaysAndFallsBackToThree() {
        assertEquals(10, SubscribeUtils.parseDuration("P1W3D"));
        assertEquals(3, SubscribeUtils.parseDuration("P3D"));
        assertEquals(3, SubscribeUtils.parseDuration(""));
    }

    @Test
    public void formatPriceScalesTheNumberAndKeepsTheCurrency() {
        assertEquals("$155.88", SubscribeUtils.formatPrice("$12.99", 12f));
        assertEquals("30.0 €", SubscribeUtils.formatPrice("2.50 €", 12f));
        assertEquals("Free", SubscribeUtils.formatPrice("Free", 12f));
    }
}
