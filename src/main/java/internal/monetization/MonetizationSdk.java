/*
 * Brings the module up once per application. It stores the app's event listener in
 * AnalyticsTracker, hooks two activity lifecycle watchers into the application and starts the
 * config service with the given local config. Then it runs init on each feature module in the
 * fixed order of getModules. All of this runs under the class lock, so concurrent init calls run
 * one after the other.
 */
package internal.monetization;

import android.app.Application;
import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import java.util.Arrays;
import java.util.List;

import internal.monetization.autoshow.ConfigLoader;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.config.ConfigManager;
import internal.monetization.diversion.DiversionModule;
import internal.monetization.drinking.DrinkingModule;
import internal.monetization.exit.ExitModule;
import internal.monetization.feature.CleanerModule;
import internal.monetization.feature.LockerModule;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.monitor.MonitorModule;
import internal.monetization.neck.NeckModule;
import internal.monetization.protecteye.ProtectEyeModule;
import internal.monetization.wifi.WifiModule;
import mobi.melvono.LocalConfig;
import mobi.melvono.SdkBridge;

/**
 * Starts the module: the event listener, the activity watchers, the config service and every
 * feature module.
 */
@LocalLogTag("MonetizationSdk")
public class MonetizationSdk {
    private static List<Module> modules;
    /**
     * The application context of the last init that got past the checks, compared by identity to
     * skip repeats.
     */
    private static Context initialized;

    public static synchronized List<Module> getModules() {
        if (modules == null) {
            // Arrays.asList gives a fixed-size list, so modules can't be added or removed later;
            // callers only read it, in this order.
            modules = Arrays.asList(new DiversionModule(), new DrinkingModule(), new MonitorModule(),
                    new CleanerModule(), new ExitModule(), new NeckModule(), new WifiModule(),
                    new ProtectEyeModule(), new LockerModule(), new ConfigLoader());
        }
        return modules;
    }

    /**
     * False when the context or the config is missing; a second call for the same application
     * does nothing and reports true (a host like Robolectric creates the application again in the
     * same process).
     */
    public static synchronized boolean init(Context context, LocalConfig config, SdkBridge.SdkEventListener listener) {
        if (context == null || config == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        // This compares identity, not equals, so a new Application object in the same process
        // starts everything again.
        if (initialized == appContext) {
            return true;
        }
        // This is marked before the modules start, so if one of them throws, a repeat call for
        // this application returns true without retrying.
        initialized = appContext;
        AnalyticsTracker.setListener(listener);
        // The cast assumes the application context is an Application; any other context type
        // throws ClassCastException here.
        Application application = (Application) appContext;
        application.registerActivityLifecycleCallbacks(AppUtils.FOREGROUND_COUNTER);
        application.registerActivityLifecycleCallbacks(ActivityLauncher.WATCHER);
        // The config service is started before any module's init runs.
        ConfigManager.init(appContext, config);
        for (Module module : getModules()) {
            LocalLog.d("init module %s", module.getName());
            module.init(appContext);
        }
        return true;
    }
}
