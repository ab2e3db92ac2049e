package com.miritix.camera.android.edit.photo;

import android.net.Uri;

/**
 * Told when PhotoHelper has written a picture.
 */
public interface ImageSaveCallback {
    void onSaveResult(boolean success, Uri uri);
}
