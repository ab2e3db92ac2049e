/*
 * Converts dp to rounded pixels: 10 dp at density 2.75 is 27.5, giving 28.
 */
package internal.monetization.common.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
