/*
 * Process-wide storage paths fixed at class load, plus mutable static flags, camera mode values
 * and a shared photo source list that other classes read and set directly.
 */
package com.miritix.camera.android.config;

import android.os.Environment;

import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.io.File;
import java.util.ArrayList;

public class StoragePaths {
    public static final String dcimPath = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath();

    public static final String cameraPath = dcimPath + File.separator + "Camera";

    /**
     * Falls back to the fixed "/sdcard" root when external storage is not mounted at class load.
     * The value never changes afterward, and ResourceAssets.rootDir is built on it.
     */
    public static final String appStoragePath = ((Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : "/sdcard") + File.separator
            + "AplusCameraChina" + File.separator;



    public static final String dcimCameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/" + "Camera";
    public static boolean debugMode = false;
    public static boolean previewEnabled = false;

    public static boolean loading = false;
    public static boolean saving = false;


    public static int modeFront = 1;
    public static int modeBack = 2;

    public static ArrayList<PhotoSourceBean> photoSources;
}
