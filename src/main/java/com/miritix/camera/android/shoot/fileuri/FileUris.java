package com.miritix.camera.android.shoot.fileuri;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUris {
    /**
     * android7.0中支持file://    ->    content://
     */
    public static Uri toUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a declared FileProvider whose configured paths cover the
            // file, or the call throws.
            return FileProvider.getUriForFile(context, "com.miritix.camera.fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
