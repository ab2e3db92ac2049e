package com.miritix.camera.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.miritix.camera.android.application.CameraApp;

/**
 * Sizes of the screen in pixels, read once when the class loads: screen* from the resources'
 * display metrics, display* from the default display's size, realHeight from its full size
 * (navigation bar included).
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static int displayWidth;
    public static int displayHeight;
    public static int realHeight;

    static {
        Context context = CameraApp.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        Point real = new Point();
        display.getRealSize(real);
        realHeight = real.y;
    }

    /** True when the activity does not own the whole display (multi-window), so its parent view's size counts. */
    public static boolean useParentSize(Activity activity) {
        return Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
    }
}
