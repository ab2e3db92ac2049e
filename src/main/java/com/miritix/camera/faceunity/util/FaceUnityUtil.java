package com.miritix.camera.faceunity.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File and time helpers of the camera: folders, saving a frame as JPEG, and time stamps.
 */
public class FaceUnityUtil {

    /** Creates the folder and its missing parents; true when it exists afterwards. */
    public static boolean createDirs(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) named fileName in dirPath, creating the folder.
     * Returns the file's path, or null when it cannot be written.
     */
    public static String saveBitmapToFile(Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null || !createDirs(dirPath)) {
            return null;
        }
        File file = new File(dirPath, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Local time for file names, e.g. "20190426_153012". */
    public static String getTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Today's date, e.g. "20190426": a stamp that changes once a day. */
    public static String getVersion() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
