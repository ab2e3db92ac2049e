package com.miritix.camera.android.push;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job R2: an "activity" push payload opens the class it names, with its typed extras and action. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {
    @Test
    public void activityPayloadOpensTheNamedActivityWithTypedExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle payload = new Bundle();
        payload.putString(PushExtraKey.ACTION.getKey(), "activity");
        payload.putString(PushExtraKey.PARAM.getKey(), "com.miritix.camera.android.store.StoreActvity"
                + "?extra_entrance=4@I&res_package_name=com.filter.plugins.fresh2@S&flag=true@B&rate=1.5@F&_action=open");

        // Clears earlier starts so the next intent read is the one this payload caused.
        shadowOf(app).clearNextStartedActivities();
        // handleBundle must report the payload as handled by returning true.
        assertTrue(PushNotificationManager.getInstance().handleBundle(app, payload));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miritix.camera.android.store.StoreActvity", started.getComponent().getClassName());
        assertEquals("open", started.getAction());
        assertEquals(4, started.getIntExtra("extra_entrance", 0));
        assertEquals("com.filter.plugins.fresh2", started.getStringExtra("res_package_name"));
        assertTrue(started.getBooleanExtra("flag", false));
        // A zero delta is enough because 1.5 is exact in float.
        assertEquals(1.5f, started.getFloatExtra("rate", 0f), 0f);
    }
}
