package mobi.melvono.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Shows a dialog fragment from a page: the window form while the device is locked, else the plain one.
 */
public class Dialogs {
    public static void show(Fragment host, Class<? extends DialogFragment> dialog, Class<? extends DialogFragment> windowDialog,
                            String tag, Bundle args) {
        Context context = host.getContext();
        if (context == null || host.getFragmentManager() == null) {
            return;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        Class<? extends DialogFragment> type = km != null && km.isKeyguardLocked() ? windowDialog : dialog;
        DialogFragment fragment = (DialogFragment) Fragment.instantiate(context, type.getName(), args);
        fragment.show(host.getFragmentManager(), tag);
    }
}
