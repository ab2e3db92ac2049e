/*
 * Thin static wrappers over the default SharedPreferences file. Each overload without a Context
 * uses CameraApp.getApplication(), so it needs that application to be available. Writes go through
 * apply, which updates memory at once and writes to disk later, so a get right after a put sees
 * the new value. Not every type has both forms: getInt only takes a Context, while getLong and
 * putLong take none.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miritix.camera.android.application.CameraApp;

/**
 * Reads and writes the app's default shared preferences; the forms without a Context use the
 * application.
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // Always goes through the application context, so the same default file is reached
        // whichever Context is passed.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // The default is returned only for a missing key, and a key stored with another type makes
        // the getter throw ClassCastException.
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(CameraApp.getApplication(), key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns nothing and does not report disk write failures.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(CameraApp.getApplication(), key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value) {
        putInt(CameraApp.getApplication(), key, value);
    }

    public static long getLong(String key, long defValue) {
        return prefs(CameraApp.getApplication()).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs(CameraApp.getApplication()).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(CameraApp.getApplication(), key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(CameraApp.getApplication(), key, value);
    }
}
