/*
 * Chooses the notification small icon: the silhouette icon from Lollipop onward, and the launcher
 * icon on older versions.
 */
package com.miritix.camera.android.push;

import android.os.Build;

import com.miritix.camera.R;

public class NotificationIcon {
    public static int getNotificationIcon() {
        final boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.icon_silhouette : R.mipmap.ic_launcher;
    }
}
