package com.miritix.camera.android.shoot.fileuri;

import android.content.Context;
import android.hardware.Camera;

/**
 * Before Android 6 the camera permission is granted at install, but a system can still refuse the
 * camera: the check opens the camera once to find out.
 */
public class PermissionChecker {

    private static PermissionChecker instance;

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    public boolean checkCameraPermission(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
