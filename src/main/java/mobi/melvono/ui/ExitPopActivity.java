/*
 * Hosts the exit popup in its own activity. startExitPopActivity launches it, and onCreate reads
 * the shared exit config and builds the popup from it through the view factory. The popup later
 * ends the activity through the listener. If there is no config, the activity finishes before any
 * view is built. The back key is ignored, so only the popup's own close path ends it.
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

import internal.monetization.exit.ExitModule;
import internal.monetization.exit.ExitViewFactory;
import internal.monetization.launch.LifecycleMonitor;

import mobi.melvono.PopupAdConfig;
import mobi.melvono.ResourceIds;

@LocalLogTag("ExitResultActivity")
public class ExitPopActivity extends Activity {

    private View exitPopView;
    private LifecycleMonitor lifecycleMonitor;
    private PopupAdConfig exitConfig;

    /**
     * The popup calls this when it closes. It clears the showing state on the monitor created in
     * onCreate and then finishes, so the activity does not outlive its popup.
     */
    private ExitPopView.ExitViewListener listener = new ExitPopView.ExitViewListener() {
        @Override
        public void closeViewCallback() {
            lifecycleMonitor.setShowing(false);
            finish();
        }
    };

    public static void startExitPopActivity(Context c) {
        try {
            // The context may not be an activity, and starting an activity from a non-activity
            // context needs FLAG_ACTIVITY_NEW_TASK. The start is sent through a PendingIntent, and
            // any failure is only logged.
            Intent i = new Intent(c, ExitPopActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PendingIntent.getActivity(c, 0, i, 0).send();
        } catch (Exception e) {
            LocalLog.w("showExitPopActivity failed ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.monsdk_exit_activity);
        // Returning right after finish keeps initView from running with a null config.
        if (!initDate()) {
            LocalLog.w("initDate failed, exitConfig is null!");
            finish();
            return;
        }

        initView();
        lifecycleMonitor = new LifecycleMonitor(this);

    }

    /**
     * Left empty so the back key cannot dismiss the popup.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns true only when ExitModule currently returns a config.
     */
    private boolean initDate() {
        exitConfig = ExitModule.getConfig();
        return exitConfig != null;

    }

    private void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.ViewIds.monsdk_exit_activity_root);
        exitPopView = ExitViewFactory.createView(this, exitConfig, listener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(exitPopView, layoutParams);
    }


}
