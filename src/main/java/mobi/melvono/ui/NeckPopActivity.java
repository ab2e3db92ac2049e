/*
 * Hosts the neck popup as a full-screen activity. A static starter launches it in a new task
 * without animation. onCreate reads the popup config from NeckModule and, if one is present,
 * attaches a NeckPopView that fills the root layout. The view reports closing through the
 * listener, which marks the lifecycle monitor as not showing and finishes the activity.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import internal.monetization.launch.LifecycleMonitor;
import internal.monetization.neck.NeckModule;

import mobi.melvono.AdPopupConfig;
import mobi.melvono.ResourceIds;

@LocalLogTag("NeckPopActivity")
public class NeckPopActivity extends Activity {
    private LifecycleMonitor lifecycleMonitor;
    private AdPopupConfig neckConfig;
    private NeckPopView neckPopView;
    /**
     * Only runs once onCreate has assigned lifecycleMonitor, because the view that calls this
     * listener is created after that assignment.
     */
    private NeckPopView.NeckPopViewListener listener = new NeckPopView.NeckPopViewListener() {
        @Override
        public void closeViewCallback() {
            lifecycleMonitor.setShowing(false);
            finish();
        }
    };


    public static void startNeckPopActivity(Context context) {
        try {
            Intent intent = new Intent(context, NeckPopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Any failure while building or sending the pending intent is logged and swallowed, so
            // callers never see an exception.
            PendingIntent.getActivity(context, 0, intent, 0).send();
        } catch (Exception e) {
            LocalLog.w("showNeckPopActivity failed ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.monsdk_neck_activity);

        // A null config finishes the activity before lifecycleMonitor or the view exist, so
        // nothing else is set up.
        if (!initDate()) {
            LocalLog.w("initDate failed, neckConfig is null!");
            finish();
            return;
        }
        lifecycleMonitor = new LifecycleMonitor(this);
        initView();
    }

    /**
     * Left empty so the back key does not close the popup; the view's buttons or countdown are the
     * ways out.
     */
    @Override
    public void onBackPressed() {
    }

    private boolean initDate() {
        neckConfig = NeckModule.getConfig();
        return neckConfig != null;
    }

    private void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.ViewIds.monsdk_neck_activity_root);
        neckPopView = new NeckPopView(this, neckConfig, listener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(neckPopView, layoutParams);
    }
}
