package internal.monetization.monitor;

import android.app.Activity;
import android.content.Context;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.view.View;
import android.view.WindowManager;

import internal.monetization.AnalyticsTracker;
import internal.monetization.action.ServiceAction;
import internal.monetization.action.listener.TimerCallback;
import internal.monetization.ad.RewardAdManager;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.common.utils.MemoryUtils;
import internal.monetization.diversion.DiversionModule;
import internal.monetization.diversion.DiversionPicker;
import internal.monetization.launch.LaunchCallbacks;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.report.ActionReporter;
import internal.monetization.window.AdCache;
import internal.monetization.window.WindowCoverManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.melvono.AdEventListener;
import mobi.melvono.DiversionData;
import mobi.melvono.LauncherActivityHolder;
import mobi.melvono.MonItem;
import mobi.melvono.MonitorConfig;
import mobi.melvono.MonitorConfig.MonitorConfigAccessor;
import mobi.melvono.PopupItemConfig;
import mobi.melvono.TimedRecord;
import mobi.melvono.TransparentActivity;
import mobi.melvono.nad.AdError2;
import mobi.melvono.nad.AdLoader2;
import mobi.melvono.nad.AdRecordChecker;
import mobi.melvono.nad.Ad;
import mobi.melvono.ui.BaseLauncherView;
import mobi.melvono.ui.BaseRootView;
import mobi.melvono.ui.MonitorView;
import mobi.melvono.ui.RobotLauncherView;
import mobi.melvono.ui.RobotView;
import mobi.melvono.ui.RocketLauncherView;
import mobi.melvono.ui.RocketView;

/**
 * 展示监控的view
 *
 */
@LocalLogTag("StartShowMonitor")
public class MonitorViewManager {
    private volatile static MonitorViewManager instance;
    private static WeakReference<View> monitorViewRef;
    private static WeakReference<View> rocketRootRef;
    private static WeakReference<View> rocketLauncherRef;
    private static AdEventListener listener;

    private Context appContext;
    private WindowManager windowManager;
    private MonitorConfig config;

    public MonitorViewManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.config = MonitorModule.getMonitorConfig();
    }

    public static MonitorViewManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (MonitorViewManager.class) {
            if (instance == null) {
                instance = new MonitorViewManager(context);
            }
            return instance;
        }
    }

    private static boolean isMonitorViewShowing() {
        if (monitorViewRef == null)
            return false;
        View monitorView = monitorViewRef.get();
        return monitorView != null && monitorView.getParent() != null;
    }

    public boolean showMonitor() {
        LocalLog.d("showMonitor start");
        if (isMonitorViewShowing()) {
            LocalLog.d("showMonitorView false isMonitorViewShowing:true");
            AnalyticsTracker.trackShowResult("success", "showing", 0);
            return false;
        }

        try {

            //如果突码奖励页展示规则开启并且没有准备好，则去加载预加载
            if (MonitorConfigAccessor.getShowStyle(MonitorModule.getMonitorConfig()) == 3
                    && !AdRecordChecker.isRecorded("00211")) {
                RewardAdManager.preloadRewardAd("00211");
            }

            MonitorView monitorView = createMonitorView(appContext, windowManager, ramListener);
            AppUtils.addView(windowManager, monitorView, monitorView.createLayoutParams(), "monitorView");
            monitorViewRef = new WeakReference<>(monitorView);

            AnalyticsTracker.trackStep("StartShowMonitor", "00209", null);
            if (listener != null) {
                listener.onAdShown();
            }
            LocalLog.d("showMonitorView success");

            //注册定时刷新任务
            ServiceAction.registerAction()
                    .addTimer(TimedRecord.create("Monitor", 0, 60 * 1000))
                    .setListener(new TimerCallback() {
                        @Override
                        public void time(String id) {
                            LocalLog.d("showMonitorView timer update");
                            updateMemory();
                        }
                    })
                    .start(appContext);

            ActionReporter.recordShow(appContext, "Monitor", "fn_monitor");

            AnalyticsTracker.trackShowResult("success", "added", 0);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("showMonitorView Exception");
            AnalyticsTracker.trackShowResult("failed", "exception", 0);
            return false;

        }
    }

    private static boolean isRocketViewShowing() {
        if (rocketLauncherRef == null || rocketRootRef == null) {
            return false;
        }
        View home = rocketRootRef.get();
        return home != null && home.getParent() != null;
    }

    boolean showRocket(int style) {
        LocalLog.d("showRocket start");
        if (isRocketViewShowing()) {
            LocalLog.d("showRocketView false isRocketViewShowing:true");
            AnalyticsTracker.trackShowResult("success", "showing", 1);
            return false;
        }

        try {
            BaseLauncherView launcherView;
            BaseRootView homeView;
            if (style == 1) {
                launcherView = new RocketLauncherView(appContext);
                homeView = new RocketView(appContext, launcherView, rootListener);
            } else {
                launcherView = new RobotLauncherView(appContext);
                homeView = new RobotView(appContext, launcherView, rootListener);
            }

            AppUtils.addView(windowManager, launcherView, launcherView.createLayoutParams(), "baseLauncherView");
            AppUtils.addView(windowManager, homeView, homeView.createLayoutParams(), "BaseRootView");

            rocketRootRef = new WeakReference<>(homeView);
            rocketLauncherRef = new WeakReference<>(launcherView);
            if (listener != null) {
                listener.onAdShown();
            }

            LocalLog.d("showRocketView success");

            //注册定时刷新任务
            ServiceAction.registerAction()
                    .addTimer(TimedRecord.create("Monitor", 0, 60 * 1000))
                    .setListener(new TimerCallback() {
                        @Override
                        public void time(String id) {
                            LocalLog.d("showRocketView timer update");
                            updateRocketMemory();
                        }
                    })
                    .start(appContext);

            ActionReporter.recordShow(appContext, "Monitor", "fn_monitor");

            AnalyticsTracker.trackShowResult("success", "added", 1);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("showRocketView Exception");
            AnalyticsTracker.trackShowResult("failed", "exception", 1);
            return false;
        }
    }

    private void updateRocketMemory() {
        try {
            View homeView = null;
            if (rocketRootRef != null) {
                homeView = rocketRootRef.get();
            }
            if (homeView == null || !(homeView instanceof BaseRootView)) {
                ServiceAction.unregisterAction()
                        .addTimer("Monitor")
                        .start(appContext);
                return;
            }
            long available = MemoryUtils.getAvailableMemory(appContext);
            long total = MemoryUtils.getTotalMemory();
            int percentage = 100 - (int) (available * 100 / total);
            LocalLog.d("updateRocketMemoryPerMinute percentage:" + percentage);
            ((BaseRootView) homeView).setRamMonitorPer(percentage);
        } catch (Exception e) {
            LocalLog.e("failed:", "" + e);
        }
    }

    private void updateMemory() {
        try {
            View monitorView = null;
            if (monitorViewRef != null) {
                monitorView = monitorViewRef.get();
            }
            if (monitorView == null || !(monitorView instanceof MonitorView)) {
                ServiceAction.unregisterAction()
                        .addTimer("Monitor")
                        .start(appContext);
                return;
            }
            long available = MemoryUtils.getAvailableMemory(appContext);
            long total = MemoryUtils.getTotalMemory();
            int percentage = 100 - (int) (available * 100 / total);
            String progressText = String.format("%d%%", percentage);
            LocalLog.d("updateMemoryPerMinute percentage:" + percentage);
            boolean hasMemory = MonitorConfigAccessor.getColorThreshold(MonitorModule.getMonitorConfig()) > percentage;
            ((MonitorView) monitorView).setRamMonitorPer(progressText, hasMemory);
        } catch (Exception e) {
            LocalLog.e("failed:", "" + e);
        }
    }

    private boolean closeRocket() {
        ServiceAction.unregisterAction()
                .addTimer("Monitor")
                .start(appContext);
        View homeView = null;
        if (rocketRootRef != null) {
            homeView = rocketRootRef.get();
        }

        if (homeView == null) {
            return false;
        }

        if (homeView.getParent() == null) {
            return false;
        }

        View launcherView = null;
        if (rocketLauncherRef != null) {
            launcherView = rocketLauncherRef.get();
        }

        if (launcherView == null) {
            return false;
        }
        if (launcherView.getParent() == null) {
            return false;
        }
        try {
            windowManager.removeView(homeView);
            windowManager.removeView(launcherView);
            if (listener != null) {
                listener.onAdClosed();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("closeRocket Exception");
            return false;
        }
    }

    private boolean closeMonitor() {
        ServiceAction.unregisterAction()
                .addTimer("Monitor")
                .start(appContext);
        View monitorView = null;
        if (monitorViewRef != null) {
            monitorView = monitorViewRef.get();
        }

        if (monitorView == null) {
            return false;
        }

        if (monitorView.getParent() == null) {
            return false;
        }

        try {
            windowManager.removeView(monitorView);
            if (listener != null) {
                listener.onAdClosed();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("closeMonitor Exception");
            return false;
        }
    }

    /**
     * 释放内存监控的系统监听
     **/
    private MonitorView.RamMonitorListener ramListener = new MonitorView.RamMonitorListener() {

        @Override
        public void openMemoryClear(DiversionData diversionData) {
            MonitorViewManager.this.onMemoryClearClicked(diversionData);
        }
    };

    private void onMemoryClearClicked(DiversionData diversionData) {
        boolean processed = false;
        //埋点按钮点击
        AnalyticsTracker.track("clicked", "start", MonitorConfigAccessor.getShowStyle(config));

        LocalLog.d("openMemoryClear user clicked");
        closeMonitor();

        if (diversionData != null) {
            final String url = diversionData.getUrl();
            Class aClass = diversionData.getActivity();
            if (aClass != null) {
                AnalyticsTracker.trackLaunch("fn_monitor", "");
                ActivityLauncher.launch(appContext, aClass, "mobi.melvono.START_ACTIVITY_ACTION_MONITOR", "Monitor", "target_activity_without_result_page", url, new LaunchCallbacks.ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        LocalLog.d("openMemoryClear user clicked open app without result page");
                        AnalyticsTracker.trackClick("clicked", "openApp", MonitorConfigAccessor.getShowStyle(MonitorViewManager.this.config));
                    }
                });
                processed = true;
            }

        }

        if (processed) {
            return;
        }


        int openAppFlag = MonitorConfigAccessor
                .getOpenAppFlag(MonitorModule.getMonitorConfig());
        if (openAppFlag == 1) {
            Class activityClass = LauncherActivityHolder.getActivityClass();
            ActivityLauncher.launch(appContext, activityClass, "mobi.melvono.START_ACTIVITY_ACTION_MONITOR", "Monitor", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    LocalLog.d("openMemoryClear user clicked open app");
                    AnalyticsTracker.track("clicked", "openApp", MonitorConfigAccessor.getShowStyle(MonitorViewManager.this.config));
                    if (MonitorConfigAccessor.getShowStyle(MonitorModule.getMonitorConfig()) == 3) {
                        openInterstitial();
                    } else {
                        openAdForMonitor();
                    }
                }
            });
        } else if (openAppFlag == 2) {
            Class activityClass = LauncherActivityHolder.getActivityClass();
            ActivityLauncher.launch(appContext, activityClass, "mobi.melvono.START_ACTIVITY_ACTION_MONITOR", "Monitor", "target_activity_without_result_page", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    LocalLog.d("openMemoryClear user clicked open app without result page");
                    AnalyticsTracker.trackClick("clicked", "openApp", MonitorConfigAccessor.getShowStyle(MonitorViewManager.this.config));
                }
            });
        } else {
            ActivityLauncher.launch(appContext, TransparentActivity.class, "mobi.melvono.START_ACTIVITY_ACTION_MONITOR", "Monitor", new LaunchCallbacks.ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (MonitorConfigAccessor.getShowStyle(MonitorModule.getMonitorConfig()) == 3) {
                        openInterstitial();
                    } else {
                        openAdForMonitor();
                    }
                    LocalLog.d("openMemoryClear user clicked inner activity");
                    AnalyticsTracker.track("clicked", "innerActivity", MonitorConfigAccessor.getShowStyle(MonitorViewManager.this.config));
                }
            });
        }

    }

    /**
     * 展示插屏
     **/
    private void openAdForMonitor() {
        AdLoader2 loader = new AdLoader2(appContext, "00209");
        loader.setListener(new AdLoader2.AdLoadListener() {
            @Override
            public void onError(AdError2 adError2) {
                LocalLog.d("openMemoryClear loadAd error");
                AnalyticsTracker.track("loadad", "loadFailed", 0);
                clearTaskFlag();
            }

            @Override
            public void onLoaded(Ad ad) {
                LocalLog.d("openMemoryClear loadAd loaded");
                AnalyticsTracker.track("loadad", "loadLoaded", 0);
                AnalyticsTracker.trackResult("monitor_result", "00209");
                if (ad != null) {
                    AdCache.getInstance().clear();
                    WindowCoverManager.getInstance().setPlatformType(ad.getPlatformType());
                    WindowCoverManager.getInstance().setModuleName("Monitor");
                    ad.show();
                    ActionReporter.recordShow(appContext, "monitor_config", "fn_monitor");
                }
            }

            @Override
            public void onClosed() {
                AnalyticsTracker.track("clolsed", "onAdClosed", 0);
                clearTaskFlag();
            }

            @Override
            public void onClicked() {
                AnalyticsTracker.track("clicked", "onAdClicked", 0);
                AdCache.getInstance().clicked = true;
                clearTaskFlag();
            }
        });

        loader.load();
    }

    private void openInterstitial() {

        RewardAdManager.setListener(new RewardAdManager.RewardAdListener() {
            @Override
            public void onNotReady() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish(boolean isClick) {

            }
        });
        RewardAdManager.showRewardAd("00211", true);
        AnalyticsTracker.trackStep("StartShowMonitor", "00211", null);
    }

    private void clearTaskFlag() {
        AppUtils.setFlag(appContext, "f_t_a_a");
    }


    private BaseRootView.Listener rootListener = new BaseRootView.Listener() {
        @Override
        public void onClose() {
            closeRocket();
        }
    };

    //创建监控天幕view
    public static MonitorView createMonitorView(Context context, WindowManager windowManager, MonitorView.RamMonitorListener ramListener) {
        PopupItemConfig target = DiversionModule.getTargetConfig();
        List<DiversionData> data = new ArrayList<DiversionData>();
        List<DiversionData> dds = DiversionPicker.getInstance().getDiversionList("fn_monitor");
        List<MonItem> list = target != null ? target.getMonList() : null;
        if (list != null && dds != null) {
            data.addAll(dds);
            for (MonItem aList : list) {
                try {
                    DiversionData dd = DiversionData.builder()
                            .url(aList.getUrl())
                            .extra(aList.getData())
                            .weight(aList.getWeight())
                            .activity((Class) Class.forName(aList.getActivity()))
                            .scene("fn_monitor")
                            .build();
                    data.add(dd);
                } catch (Exception e) {
                    LocalLog.e("failed:", "" + e);
                }
            }
        }
        DiversionData diversionData = DiversionPicker.getInstance().pickWeighted(data);

        int openAppFlag = MonitorConfigAccessor.getOpenAppFlag(MonitorModule.getMonitorConfig());
        if (openAppFlag == 2) {
            return (diversionData != null) && (diversionData.getActivity() != null) ? new MonitorView(context, windowManager, diversionData, ramListener) : new MonitorView(context, windowManager, ramListener);
        } else {
            return new MonitorView(context, windowManager, ramListener);
        }

    }

}
