/*
 * Holds the fixed file locations for captured media, all built once at class load from the
 * external storage and DCIM roots. The static block picks photo and video folders by device. When
 * the build fingerprint, display string or manufacturer carry certain vendor markers, videos go to
 * DCIM/Video and photos to DCIM/Camera; otherwise both share DCIM/Camera. It also copies the
 * screen size from ScreenUtil for layout maths.
 */
package com.miritix.camera.android.shoot.storage;

import android.os.Build;
import android.os.Environment;

import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.faceunity.util.FaceUnityUtil;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 拍照相关的文件存储规则
 */

public class StoragePaths {

    /**
     * A snapshot taken when this class loads; later changes in ScreenUtil are not seen here.
     */
    public static int screenWidth = ScreenUtil.screenWidth;

    public static int screenHeight = ScreenUtil.screenHeight;

    public static int maxFileBytes = 1000000;

    public final static String externalRoot =
            Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator;
    /**手机内存存储目录*/
    public static final String appDir = externalRoot+"AplusCameraChina" + File.separator;

    /**手机内存存储临时目录*/
    public static final String tempDir = externalRoot+"AplusCameraChina" + File.separator + "temp";
    /**手机内存存储临时目录路径拼接*/
    public static final String tempDirPath = externalRoot+"AplusCameraChina" + File.separator + "temp" + File.separator;

    /**拍照、合成视频的存储目录（保存到相册前）*/
    public static final String SAVE_PATH = appDir + "save" + File.separator;

    /**分段视频的临时目录，整段保存或放弃后删除*/
    public static final String VIDEO_TEMP_PATH = tempDirPath + "video" + File.separator;

    /**系统默认存储路径*/
    public static final String appPublicDir = Environment.getExternalStoragePublicDirectory("")
            + File.separator + "AplusCameraChina"+ File.separator + "AplusCameraChina" + File.separator;

    public static final String dcimPath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    public static final String dcimCameraPath = dcimPath + File.separator + "Camera";

    /**
     * Uses the external storage root when it is mounted, or the literal /sdcard path for any other
     * state.
     */
    public static final String sdcardAppDir = (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED) ? Environment
                    .getExternalStorageDirectory().getAbsolutePath() : "/sdcard")
                    + File.separator + "AplusCameraChina" + File.separator;

    /**系统默认DCIM存储路径*/
    public static final String legacyDcimCameraPath =  Environment
            .getExternalStorageDirectory() + "/DCIM/Camera";

    /**
     * Same DCIM folder as dcimPath but read through getPath; photoDir and videoDir are built from
     * this one.
     */
    public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getPath();

    /**原生api兼容部分机型，根据机型来判断*/
    public static String photoDir;

    /**
     * Set in the static block below, and both end with a separator: a DCIM root of
     * /storage/emulated/0/DCIM gives /storage/emulated/0/DCIM/Camera/.
     */
    public static String videoDir;

    static {
        //魅族手机需要兼容，视频保存到Video，图片保存到Camera
        String model = Build.FINGERPRINT;
        // The fingerprint and manufacturer checks are case-sensitive, while the regex find on
        // Build.DISPLAY matches the marker in any case anywhere in the string.
        if (model.contains("Flyme") ||
                Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()
                || Build.MANUFACTURER.contains("Meizu")
                || Build.MANUFACTURER.contains("MeiZu") ) {
            photoDir = dcimDir + File.separator + "Camera"+ File.separator;
            videoDir = dcimDir + File.separator + "Video"+ File.separator;
        } else if (model.contains("vivo")||Pattern.compile("vivo", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()|| Build.MANUFACTURER.contains("vivo")|| Build.MANUFACTURER.contains("vivo")) {
            videoDir = photoDir = dcimDir + File.separator + "Camera"+ File.separator;
        } else {
            photoDir = videoDir = dcimDir + File.separator + "Camera"+ File.separator;
        }

        // Both directories are handed to createDirs at class load, before any capture writes into
        // them.
        FaceUnityUtil.createDirs(videoDir);
        FaceUnityUtil.createDirs(photoDir);
    }
}
