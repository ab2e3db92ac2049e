/*
 * Adds the show-when-locked flag to the dialog's window so it appears over the keyguard; Dialogs
 * picks this form while the device is locked.
 */
package mobi.melvono.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The settings dialog over the locked screen.
 */
public class LockerSettingWindowDialogFragment extends LockerSettingDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        return dialog;
    }
}
