/*
 * Offers a single item that disables the lock screen. Choosing it saves the setting as off and
 * finishes the hosting activity.
 */
package mobi.melvono.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.miritix.camera.R;

import mobi.melvono.LockerSettings;

/**
 * The lock screen's settings: turning the lock screen off closes it.
 */
public class LockerSettingDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.monsdk_lock_setting)
                .setItems(new CharSequence[]{getString(R.string.monsdk_lock_disable)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is only one item, so which is always 0 and any pick disables.
                        LockerSettings.setLockerEnabled(false);
                        // The host is finished too, so the screen the dialog sits on goes away
                        // with it.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
