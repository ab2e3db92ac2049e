package internal.monetization.condition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.miritix.camera.android.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The show checks with the VIP gate the app registers at start.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionChainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShowRequest request = ShowRequest.Builder.newBuilder()
            .setModule("Drinking").setFunction("fn_drinking").setScene("fn_drinking").build();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private boolean blocked() {
        return ConditionChain.create().add(CallingCheck.create()).add(SystemLockCheck.create())
                .add(VipCheck.create()).intercept(app, request);
    }

    @Test
    public void showsWhenIdleUnlockedAndNotVip() {
        assertFalse(blocked());
    }

    @Test
    public void blocksDuringACall() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(blocked());
    }

    @Test
    public void blocksOnTheLockScreen() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertTrue(blocked());
    }

    @Test
    public void blocksForVip() {
        PrefsUtil.putString("pref_subscribe_sku", "vip_month");
        PrefsUtil.putString("pref_subscribe_token", "token.AO-J1");
        PrefsUtil.putBoolean("pref_subscribe_on", true);
        assertTrue(blocked());
    }
}
