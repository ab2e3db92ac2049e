package internal.monetization.layout;

import android.app.Activity;

import mobi.melvono.ui.LockerActivity;

/**
 * Closing the lock screen and reading its page session.
 */
public class LayoutHelper {
    public static void dismiss(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The time the lock screen came up, or 0 for another (or no) activity.
     */
    public static long getAttachWindowSession(Activity activity) {
        return activity instanceof LockerActivity ? ((LockerActivity) activity).getAttachWindowSession() : 0L;
    }
}
