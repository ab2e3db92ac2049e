/*
 * A ResultActivity that shows the cleaned message and passes the caller's source on to the base
 * start method.
 */
package mobi.melvono;

import android.content.Context;

import com.miritix.camera.R;

public class CleanerResultActivity extends ResultActivity {
    public static void open(Context context, String source) {
        start(context, CleanerResultActivity.class, source);
    }

    @Override
    protected int messageRes() {
        return R.string.monsdk_result_cleaned;
    }
}
