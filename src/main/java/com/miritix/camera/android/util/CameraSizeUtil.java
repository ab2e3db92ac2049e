package com.miritix.camera.android.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * Camera preview size choice, plus the push topic of the user's locale and the Facebook page.
 */
public class CameraSizeUtil {

    /** The preview size whose ratio is nearest w / h (within 0.1 when there is one), then whose height is nearest h. */
    public static Camera.Size getOptimalPreviewSize(Camera.Parameters parameters, int w, int h) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        double targetRatio = (double) w / h;
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) > 0.1) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimal == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimal;
    }

    /** The push topic of the device's locale, e.g. "zh_CN". */
    public static String getTopic() {
        return Locale.getDefault().toString();
    }

    public static void openFacebook(Context context) {
        openFacebook(context, "");
    }

    /** Opens the Facebook page of that id (the home page for an empty id). */
    public static void openFacebook(Context context, String pageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
