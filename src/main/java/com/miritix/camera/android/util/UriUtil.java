package com.miritix.camera.android.util;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Uri checks.
 */
public class UriUtil {

    /** A file:// uri (or one without a scheme, i.e. a plain path). */
    public static boolean isFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || ContentResolver.SCHEME_FILE.equals(scheme);
    }
}
