/*
 * Hosts a full-screen AutoShowView built from the config that ConfigLoader returns, and finishes
 * at once when that config is null. Any Context can start it through a PendingIntent that carries
 * new-task and no-animation flags. Once the config check passes, it registers itself under
 * "lock_auto_show" in ActivityRegistry, and it unregisters in onDestroy. It finishes when the
 * view's close callback fires or the orientation turns to landscape. Before finishing on those
 * paths it clears the showing flag on its LifecycleMonitor, and it ignores back presses.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import internal.monetization.ActivityRegistry;
import internal.monetization.autoshow.ConfigLoader;
import internal.monetization.launch.LifecycleMonitor;

import mobi.melvono.AutoShowConfig;
import mobi.melvono.ResourceIds;

@LocalLogTag("AutoShowActivity")
public class AutoShowActivity extends Activity {

  // receive callback from AutoShowView
  private AutoShowView.AutoShowViewListener listener = new AutoShowView.AutoShowViewListener() {
    @Override
    public void closeViewCallback() {
      // lifecycleMonitor is assigned only at the end of onCreate, so this check covers a close
      // that arrives before then.
      if (lifecycleMonitor != null) {
        lifecycleMonitor.setShowing(false);
      }
      finish();
    }
  };

  public static void startAutoShowActivity(Context context) {
    // Any failure to build or send the PendingIntent is logged and swallowed, so the caller gets
    // no sign that the screen did not open.
    try {
      Intent intent = new Intent(context, AutoShowActivity.class);
      // NEW_TASK is needed because the given Context may not be an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
      pi.send();
    } catch (Exception e) {
      LocalLog.w("show AutoShowActivity failed ", e);
    }
  }

  private AutoShowView autoShowView;
  private LifecycleMonitor lifecycleMonitor;
  private AutoShowConfig autoShowConfig;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_TRANSLUCENT_NAVIGATION exists from API 19 on.
    if (Build.VERSION.SDK_INT >= 19) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    setContentView(ResourceIds.LayoutIds.monsdk_autoshow_activity);

    // Without a config the view cannot be built, so registration, view setup and the monitor are
    // all skipped.
    if (!initDate()) {
      LocalLog.w("initDate failed, config is null!");
      finish();
      return;
    }

    ActivityRegistry.getInstance().register("lock_auto_show", this);
    initView();
    lifecycleMonitor = new LifecycleMonitor(this);
  }

  private boolean initDate() {
    autoShowConfig = ConfigLoader.getConfig();
    return autoShowConfig != null;
  }

  private void initView() {
    //custom view
    RelativeLayout content = findViewById(ResourceIds.ViewIds.monsdk_autoshow_activity_root);
    autoShowView = new AutoShowView(this, autoShowConfig, listener);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    content.addView(autoShowView, params);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // specially handle orientation change
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (lifecycleMonitor != null) {
        lifecycleMonitor.setShowing(false);
      }
      finish();
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    // The back press is swallowed, so it does not close the screen.
    return;
  }

  @Override
  protected void onDestroy() {
    ActivityRegistry.getInstance().unregister("lock_auto_show");
    super.onDestroy();
  }
}
