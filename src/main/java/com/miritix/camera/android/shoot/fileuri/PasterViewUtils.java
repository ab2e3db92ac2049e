package com.miritix.camera.android.shoot.fileuri;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import java.util.Locale;

/**
 * 拍摄页图标着色与录制时间格式
 */
public class PasterViewUtils {

    /** Record time as minutes and seconds, e.g. 65000 ms gives "01:05". */
    public static String formatTime(Long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows the icon in the given colour (a colour or a colour selector) on the view. */
    public static void tintIcon(int iconRes, int colorRes, ImageView view, Context context) {
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, iconRes).mutate());
        DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(context, colorRes));
        view.setImageDrawable(icon);
    }
}
