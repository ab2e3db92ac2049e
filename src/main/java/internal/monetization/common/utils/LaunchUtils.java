package internal.monetization.common.utils;

import android.app.KeyguardManager;
import android.content.Context;

public class LaunchUtils {
    /**
     * A launch from the lock screen waits while the system keyguard is still locked.
     */
    public static boolean shouldDefer(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked() && km.isKeyguardSecure();
    }
}
