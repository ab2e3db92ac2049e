/*
 * A ResultActivity opened with source "fn_exit" that shows the boosted message. From onCreate
 * until onDestroy it is registered in ActivityRegistry under "fn_exit_r", so other code can see
 * that it is on screen.
 */
package mobi.melvono;

import android.content.Context;
import android.os.Bundle;

import com.miritix.camera.R;

import internal.monetization.ActivityRegistry;

/**
 * Registered as "fn_exit_r" while on screen, so the exit pop-ups open it only once.
 */
public class ExitResultActivity extends ResultActivity {
    public static void open(Context context) {
        start(context, ExitResultActivity.class, "fn_exit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered before super.onDestroy, so the key
        // exists only while the instance is alive.
        ActivityRegistry.getInstance().register("fn_exit_r", this);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister("fn_exit_r");
        super.onDestroy();
    }

    @Override
    protected int messageRes() {
        return R.string.monsdk_result_boosted;
    }
}
