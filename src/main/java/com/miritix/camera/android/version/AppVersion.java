/*
 * Returns a fixed, hard-coded version name and version code.
 */
package com.miritix.camera.android.version;

public class AppVersion {

    public static String getVersionName () {
        return "1.0.1.0426";
    }
    public static int getVersionCode () {
        return 1;
    }
}
