package internal.monetization.drinking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import internal.monetization.ActivityRegistry;
import internal.monetization.config.ConfigLogger;
import internal.monetization.config.ConfigManager;
import mobi.melvono.LocalConfig;
import mobi.melvono.MonService;

/**
 * The drinking module registers its timer with MonService; the reminder pops when the config's
 * bright time (2 h in the bundled config) has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkingReminderTest {
    @Test
    public void popsAtItsTime() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.init(app, LocalConfig.LocalConfigBuilder.create().setDomainUrl("http://127.0.0.1:1").setPubId("10001").build());
        ConfigLogger.setFunctionOpen("fn_drinking", true);
        new DrinkingModule().init(app);

        MonService service = Robolectric.setupService(MonService.class);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertFalse(ActivityRegistry.getInstance().isShowing("lock_pop_drinking"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(ActivityRegistry.getInstance().isShowing("lock_pop_drinking"));
    }
}
