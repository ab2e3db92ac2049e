package com.miritix.camera.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shares photos and videos through the system chooser.
 */
public class ShareHelper {

    /** Opens the chooser for the uris (imageCount images, videoCount videos) (false when no app takes them). */
    public static boolean shareToApps(Activity activity, String title, String text, ArrayList<Uri> uris,
                                      int imageCount, int videoCount) {
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(videoCount == 0 ? "image/*" : imageCount == 0 ? "video/*" : "*/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
