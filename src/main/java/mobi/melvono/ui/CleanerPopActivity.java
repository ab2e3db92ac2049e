/*
 * Hosts the cleaner pop-up in its own activity. onCreate loads the clean config and finishes at
 * once if there is none; otherwise it adds the view built by CleanerPopLauncher, full size, to the
 * root layout. The view closes itself through the listener, which marks the lifecycle monitor as
 * not showing and finishes the activity. A static helper starts the activity through a
 * PendingIntent in a new task with no animation. The back key is ignored, so only the view's own
 * controls close the activity.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.View;
import android.widget.RelativeLayout;

import internal.monetization.feature.CleanerModule;
import internal.monetization.feature.CleanerPopLauncher;
import internal.monetization.launch.LifecycleMonitor;

import mobi.melvono.CleanPopConfig;
import mobi.melvono.ResourceIds;

@LocalLogTag("CleanerPopActivity")
public class CleanerPopActivity extends Activity {
    private CleanPopConfig cleanerConfig;
    private LifecycleMonitor lifecycleMonitor;
    private View cleanerPopView;

    private CleanerPopView.CleanerPopViewListener listener = new CleanerPopView.CleanerPopViewListener() {
        @Override
        public void closeViewCallback() {
            // lifecycleMonitor is set in onCreate before the view is created, so it is non-null
            // whenever the view calls back.
            lifecycleMonitor.setShowing(false);

            finish();
        }
    };

    //启动CleanerPopActivity
    public static void startCleanerPopActivity(Context context) {
        try {
            Intent intent = new Intent(context, CleanerPopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Request code and flags are both 0. Errors from send, including a cancelled intent,
            // are caught and logged instead of being thrown to the caller.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            pendingIntent.send();
        } catch (Exception e) {
            LocalLog.w("showCleanerPopActivity failed ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the config check, so an early finish still has content.
        setContentView(ResourceIds.LayoutIds.monsdk_clean_activity);

        if (!initDate()) {
            LocalLog.w("initDate failed, cleanerConfig is null!");
            finish();
            return;
        }

        lifecycleMonitor = new LifecycleMonitor(this);

        initView();
    }

    //初始化数据
    private boolean initDate() {
        cleanerConfig = CleanerModule.getCleanConfig();
        return cleanerConfig != null;
    }

    //初始化CleanView
    private void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.ViewIds.monsdk_clean_activity_root);
        cleanerPopView = CleanerPopLauncher.createPopView(this, cleanerConfig, listener);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(cleanerPopView, layoutParam);
    }

    @Override
    public void onBackPressed() {

    }
}
