package internal.monetization.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.server.StoreServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import internal.monetization.ActivityRegistry;
import internal.monetization.config.ConfigLogger;
import internal.monetization.config.ConfigManager;
import internal.monetization.protecteye.ProtectEyeManager;
import mobi.melvono.LocalConfig;
import mobi.melvono.MonService;
import mobi.melvono.ResourceIds;
import mobi.melvono.TransparentActivity;
import mobi.melvono.ui.AutoShowActivity;
import mobi.melvono.ui.CleanerPopActivity;
import mobi.melvono.ui.ExitPopActivity;
import mobi.melvono.ui.LockerActivity;
import mobi.melvono.ui.NeckPopActivity;

/**
 * The module's pop-ups from the app's start with the served config: the start registers each
 * module with MonService, which the system starts; each pop comes on its trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkingReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer server;
    private MonService service;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the device's memory, which the lock screen shows
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        server = new StoreServer(0);
        ConfigManager.init(app, LocalConfig.LocalConfigBuilder.create().setDomainUrl(server.getBaseUrl()).setPubId("10001").build());
        for (int i = 0; i < 100 && !"2".equals(ConfigManager.getConfig().getVersion()); i++) {
            Thread.sleep(50);
        }
        assertEquals("2", ConfigManager.getConfig().getVersion());
        service = Robolectric.setupService(MonService.class);
        idle(Duration.ZERO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the clock; the service takes what the module sends it meanwhile. */
    private void idle(Duration duration) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Whether the page was started since the last look. */
    private boolean started(Class<? extends Activity> page) {
        boolean found = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            found |= intent.getComponent() != null && page.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    private <T extends Activity> T open(Class<T> page) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            intent = next.getComponent() != null && page.getName().equals(next.getComponent().getClassName()) ? next : intent;
        }
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void popsAtItsTime() {
        ConfigLogger.setFunctionOpen("fn_drinking", true);

        idle(Duration.ofMinutes(119));
        assertFalse(ActivityRegistry.getInstance().isShowing("lock_pop_drinking"));
        idle(Duration.ofMinutes(2));
        assertTrue(ActivityRegistry.getInstance().isShowing("lock_pop_drinking"));
    }

    @Test
    public void cleanerPopsOnItsTimer() {
        ConfigLogger.setFunctionOpen("fn_cleaner", true);

        idle(Duration.ofMinutes(29));
        assertFalse(started(CleanerPopActivity.class));
        idle(Duration.ofMinutes(2));
        assertTrue(started(CleanerPopActivity.class));
    }

    @Test
    public void aCallInProgressBlocksThePop() {
        ConfigLogger.setFunctionOpen("fn_cleaner", true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        idle(Duration.ofMinutes(31));
        assertFalse(started(CleanerPopActivity.class));
    }

    @Test
    public void lockScreenIsForcedOpenAndItsCleanOpensTheCleaner() {
        idle(Duration.ofMinutes(123));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ZERO);
        LockerActivity locker = open(LockerActivity.class);
        idle(Duration.ofMillis(100));

        locker.findViewById(ResourceIds.ViewIds.monsdk_lock_layout_clean).performClick();
        open(TransparentActivity.class);
        idle(Duration.ZERO);
        assertTrue(started(CleanerPopActivity.class));
    }

    @Test
    public void aFunctionClosedAfterARepeatForcedOpeningStaysClosedForTheInterval() {
        idle(Duration.ofMinutes(123));
        assertTrue(ConfigLogger.isFunctionOpen("fn_monitor"));
        ConfigLogger.setFunctionOpen("fn_monitor", false);
        idle(Duration.ofMinutes(2));
        idle(Duration.ofHours(49));
        assertTrue(ConfigLogger.isFunctionOpen("fn_monitor"));

        ConfigLogger.setFunctionOpen("fn_monitor", false);
        idle(Duration.ofMinutes(2));
        assertFalse(ConfigLogger.isFunctionOpen("fn_monitor"));
    }

    @Test
    public void exitPopsWhenTheUserLeavesByHomeOrBack() {
        ConfigLogger.setFunctionOpen("fn_exit", true);
        TestDevice.install();
        StoreApi.baseUrl = server.getBaseUrl();
        PrefsUtil.putInt(app, "sub_count", 1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle(Duration.ofMinutes(6));
        assertFalse(started(ExitPopActivity.class));

        home.pause().stop();
        assertTrue(started(ExitPopActivity.class));

        idle(Duration.ofMinutes(21));
        home.restart().resume();
        home.get().onBackPressed();
        home.pause().stop().destroy();
        assertTrue(started(ExitPopActivity.class));
    }

    @Test
    public void neckPopsAfterItsScreenOnTime() {
        ConfigLogger.setFunctionOpen("fn_neck", true);

        idle(Duration.ofMinutes(19));
        assertFalse(started(NeckPopActivity.class));
        idle(Duration.ofMinutes(2));
        assertTrue(started(NeckPopActivity.class));
    }

    @Test
    public void autoShowPageComesOnItsTimer() {
        idle(Duration.ofMinutes(31));
        assertTrue(started(AutoShowActivity.class));
    }

    @Test
    public void eyeProtectionControlComesAfterTheScreenIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(Duration.ZERO);
        idle(Duration.ofSeconds(3));
        assertFalse(ProtectEyeManager.getInstance(app).isOpenViewShowing);
        idle(Duration.ofSeconds(1));
        assertTrue(ProtectEyeManager.getInstance(app).isOpenViewShowing);
    }
}
