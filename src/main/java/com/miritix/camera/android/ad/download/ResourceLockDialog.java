/*
 * Shows a dialog for a locked store item and starts loading the unlock ad as soon as the dialog
 * appears. Only the unlock button plays the ad. Its outcome reaches the controller once: true only
 * when the ad finishes with a reward, false when it finishes without one or fails.
 */
package com.miritix.camera.android.ad.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.adloader.LockAdController;
import com.miritix.camera.android.ad.adloader.UnlockAdManager;
import com.miritix.camera.android.database.stickerparse.StoreItem;

import mobi.melvono.nad.AdRecordChecker;

/**
 * Asks to unlock a locked resource by watching the unlock ad; the controller hears whether the ad
 * was watched to its reward.
 */
public class ResourceLockDialog {
    private final Context context;

    public ResourceLockDialog(Context context) {
        this.context = context;
    }

    public void showWithResource(Activity activity, StoreItem item, final LockAdController controller) {
        // Loading starts before the user decides, so the ad may be ready by the time unlock is
        // tapped.
        UnlockAdManager.getInstance().loadAd();
        // Cancel only dismisses; the controller hears nothing in that case.
        new AlertDialog.Builder(activity)
                .setTitle(item.getName())
                .setMessage(R.string.resource_lock_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.resource_lock_unlock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnlockAdManager.getInstance().showAd(new AdRecordChecker.AdShowListener() {
                            @Override
                            public void onStart(String slotId) {
                            }

                            @Override
                            public void onFinish(String slotId, boolean rewarded) {
                                // An ad closed early finishes with rewarded false, which keeps the
                                // item locked.
                                controller.onResult(rewarded);
                            }

                            @Override
                            public void onError(String slotId, String message) {
                                // Any ad error counts as not unlocked.
                                controller.onResult(false);
                            }
                        });
                    }
                })
                .show();
    }
}
