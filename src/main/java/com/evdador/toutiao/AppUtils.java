/*
 * Converts dp to pixels and reads the app's display label.
 */
package com.evdador.toutiao;

import android.content.Context;

public class AppUtils {
    public static int dpToPx(Context context, int dp) {
        // Example: 3 dp at density 1.5 is 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
