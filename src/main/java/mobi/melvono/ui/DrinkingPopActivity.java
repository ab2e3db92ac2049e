/*
 * Opens the drinking reminder in a new task through a pending intent and makes the reminder page
 * its whole content. When the page closes, the activity finishes.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import internal.monetization.drinking.DrinkingModule;
import internal.monetization.launch.LifecycleMonitor;

/**
 * The drinking reminder as an activity (when no overlay window can be used); it hosts the
 * reminder page and closes with it.
 */
@LocalLogTag("DrinkingPopActivity")
public class DrinkingPopActivity extends Activity {
    private LifecycleMonitor lifecycleMonitor;

    public static void startDrinkingPopActivity(Context context) {
        try {
            Intent intent = new Intent(context, DrinkingPopActivity.class);
            // A new task is needed because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Any failure of the send is logged as a warning and dropped, so callers get no sign
            // that nothing opened.
            PendingIntent.getActivity(context, 0, intent, 0).send();
        } catch (Exception e) {
            LocalLog.w("showDrinkingPopActivity failed ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrinkingResultPage page = new DrinkingResultPage(this, DrinkingModule.getDrinkingConfig(),
                new DrinkingResultPage.DrinkingResultPageListener() {
                    @Override
                    public void closeViewCallback() {
                        // The field is set at the end of onCreate, before any tap can close the
                        // page.
                        lifecycleMonitor.setShowing(false);
                        finish();
                    }
                });
        page.initView();
        setContentView(page);
        lifecycleMonitor = new LifecycleMonitor(this);
    }

    /**
     * Back does nothing, so only the page's own close ends the activity.
     */
    @Override
    public void onBackPressed() {
    }
}
