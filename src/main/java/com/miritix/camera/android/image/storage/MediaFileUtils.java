package com.miritix.camera.android.image.storage;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * File access for media under shared storage.
 */
public class MediaFileUtils {

    /** True for a path on shared external storage (outside the app's own folders). */
    public static boolean isRestrictedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith(root) && !path.contains("/Android/data/");
    }

    /**
     * Deletes a media file; where the file can't be removed directly, its media-store row is
     * removed, which removes the file with it.
     */
    public static boolean deleteFile(Context context, String path) {
        File file = new File(path);
        if (file.delete() || !file.exists()) {
            return true;
        }
        int rows = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                "_data = ? ", new String[]{path});
        return rows > 0;
    }
}
