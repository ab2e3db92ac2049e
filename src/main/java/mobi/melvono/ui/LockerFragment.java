/*
 * Runs the lock-screen page. It inflates the layout and binds the status, clock, date and battery
 * views to monitors from ManagerProvider. It also shows the configured app icon and title, offers
 * clean and boost shortcuts, and hosts a native ad for slot 00701. Two nested helpers work on that
 * slot and trade places with the lifecycle: PreloadAdMgr polls and loads without rendering, and
 * LoadAdMgr polls and renders into the ad container. onCreate starts preloading, onViewCreated
 * builds the views and the LoadAdMgr, onResume swaps preloading for loading, and onPause swaps
 * back. Ad clicks and shortcut launches dismiss the host activity through LayoutHelper.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import internal.monetization.AnalyticsTracker;
import internal.monetization.DiversionState;
import internal.monetization.action.ServiceAction;
import internal.monetization.action.listener.TimerCallback;
import internal.monetization.common.monitor.DateTextBinder;
import internal.monetization.common.monitor.ManagerProvider;
import internal.monetization.common.monitor.ViewBinder;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.common.utils.LaunchUtils;
import internal.monetization.common.utils.MapUtils;
import internal.monetization.common.utils.RandomUtils;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.LimitCondition;
import internal.monetization.condition.PriorityCondition;
import internal.monetization.condition.ShowRequest;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.feature.LockerModule;
import internal.monetization.launch.ActivityLauncher;
import internal.monetization.launch.LaunchCallbacks;
import internal.monetization.layout.LayoutHelper;
import internal.monetization.report.ActionReporter;
import internal.monetization.view.BaseFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import mobi.melvono.TransparentActivity;
import mobi.melvono.ResourceIds;
import mobi.melvono.TimedRecord;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;
import mobi.melvono.nad.NativeAdManager;
import mobi.melvono.RemoteConfig;
import mobi.melvono.LockerSettings;

@LocalLogTag("LockerFragment")
public class LockerFragment extends BaseFragment {

    /**
     * Created in initAd, which runs from onViewCreated. onResume and onPause call it without a
     * null check, so it must exist before the first onResume.
     */
    private LoadAdMgr loadAdMgr;
    /**
     * Created in onCreate and started there. It keeps only the application context, so its timer
     * callbacks hold no reference to this fragment.
     */
    private PreloadAdMgr preloadAdMgr;
    /**
     * Created lazily on the first resume and reused after that; started on every resume and
     * cancelled on every pause.
     */
    private Shimmer shimmer;
    private ShimmerTextView shimmerTextView;
    private ViewGroup mLayoutAd;
    private long mLastAdLoad;
    private boolean mLastAdFail;
    private long mLastAdPreload;
    /**
     * Both are assigned in initRoundDiversion. The resume and pause helpers skip them while they
     * are still null.
     */
    private ShakeImageView cleanDiversionImg;
    private ShakeImageView boostDiversionImg;

    public static LockerFragment newInstance() {
        return new LockerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preloading starts here, before any view exists, and keeps polling until onResume
        // unregisters it.
        preloadAdMgr = new PreloadAdMgr(getContext());
        preloadAdMgr.preLoadAdOnPoll();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.monsdk_lock_fragment_locker,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsTracker.logEvent("LockerFragment", "00701", null);
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shimmer survives pause and resume, so a single instance is restarted instead of
        // being rebuilt each time.
        if (shimmer == null) {
            shimmer = new Shimmer();
        }
        shimmer.start(shimmerTextView);

        // Keeps the shake animations in step with the page's visibility.
        onResumeShakeImg(cleanDiversionImg);
        onResumeShakeImg(boostDiversionImg);

        // The preload timer is unregistered before the load timer is registered, so the two polls
        // for slot 00701 are not both active while the page is visible. onPause does the reverse.
        preloadAdMgr.stopPreLoadAd();
        loadAdMgr.loadAdOnPoll();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (shimmer != null) {
            shimmer.cancel();
        }

        onPauseShakeImg(cleanDiversionImg);
        onPauseShakeImg(boostDiversionImg);

        preloadAdMgr.preLoadAdOnPoll();
        loadAdMgr.stopLoadAd();
    }

    private void initView(View content) {
        final Context context = getContext();
        // Every init step below uses this one returned config object. The click handlers and the
        // ad code call getLockConfig again when they run.
        RemoteConfig remoteConfig = LockerModule.getLockConfig();

        shimmerTextView = (ShimmerTextView) find(content, ResourceIds.ViewIds.monsdk_lock_fgm_locker_shimmer);

        initStatusBar(context, content);
        initAppInfo(context, content, remoteConfig);
        initDateAndBatteryView(context, content);
        initRoundDiversion(context, content, remoteConfig);
        // initAd must run from here because it creates loadAdMgr, which onResume needs.
        initAd(context, content, remoteConfig);
    }

    private void initStatusBar(Context context, View content) {
        ImageView airplaneIcon = (ImageView) find(content, ResourceIds.ViewIds.chargersdk_ic_airplane_mode);
        ImageView wifiIcon = (ImageView) find(content, ResourceIds.ViewIds.chargersdk_ic_wifi);
        ImageView batteryIcon = (ImageView) find(content, ResourceIds.ViewIds.chargersdk_ic_battery);
        TextView batteryText = (TextView) find(content, ResourceIds.ViewIds.chargersdk_txt_battery);
        ImageView batteryChargingIcon = (ImageView) find(content, ResourceIds.ViewIds.chargersdk_ic_battery_charging);

        // Each bind ties a view to a monitor through a binder that maps the monitor's state onto
        // the view. The two arguments of the visibility and image binders are the values used for
        // the monitor's two states.
        ViewBinder.bind(airplaneIcon, ManagerProvider.getAirplaneModeMonitor(context), new ManagerProvider.AirplaneVisibilityBinder<>(View.VISIBLE, View.GONE));
        ViewBinder.bind(wifiIcon, ManagerProvider.getNetworkStateManager(context), new ManagerProvider.ImageResourceBinder<>(ResourceIds.ImageIds.monsdk_lock_ic_wifi_on, ResourceIds.ImageIds.monsdk_lock_tool_wifi_off));
        ViewBinder.bind(batteryIcon, ManagerProvider.getScreenManager(context), new ManagerProvider.LevelBinder<>());
        // Since %% is a literal percent sign in Java format strings, a level of 80 formatted with
        // this pattern reads 80%.
        ViewBinder.bind(batteryText, ManagerProvider.getScreenManager(context), new ManagerProvider.PercentTextBinder<>("%d%%"));
        ViewBinder.bind(batteryChargingIcon, ManagerProvider.getScreenManager(context), new ManagerProvider.VisibilityBinder<>(View.VISIBLE, View.GONE));

        View settingButton = find(content, ResourceIds.ViewIds.monsdk_lock_btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings dialog under the tag Setting. Dialogs.show receives both
                // dialog classes and picks between them itself.
                Dialogs.show(LockerFragment.this, LockerSettingDialogFragment.class, LockerSettingWindowDialogFragment.class, "Setting", null);
            }
        });
    }

    private void initAppInfo(Context context, View content, RemoteConfig remoteConfig) {
        ImageView appIconView = (ImageView) find(content, ResourceIds.ViewIds.chargersdk_ic_app_icon);
        TextView appTitleView = (TextView) find(content, ResourceIds.ViewIds.chargersdk_ic_app_title);

        if (RemoteConfig.RemoteConfigAccessor.isAppIconShownOpen(remoteConfig)) {
            appIconView.setVisibility(View.VISIBLE);
            int lockerState = LockerSettings.getLockerState();
            // A positive value from LockerSettings.getLockerState is used directly as the drawable
            // resource id. Zero or a negative value falls back to the app's own icon.
            appIconView.setImageResource(lockerState > 0 ? lockerState : AppUtils.getIconRes(context));
        } else {
            appIconView.setVisibility(View.GONE);
        }

        if (RemoteConfig.RemoteConfigAccessor.isAppTitleShownOpen(remoteConfig)) {
            appTitleView.setVisibility(View.VISIBLE);
            String appTitle = RemoteConfig.RemoteConfigAccessor.getAppTitle(remoteConfig);
            // A non-empty configured title wins. Otherwise a positive getLockerMode value is used
            // as a string resource id, and if it is not positive the app's label is shown.
            if (!TextUtils.isEmpty(appTitle)) {
                appTitleView.setText(appTitle);
            } else {
                int lockerMode = LockerSettings.getLockerMode();
                appTitleView.setText(lockerMode > 0 ? lockerMode : AppUtils.getLabelRes(context));
            }
        } else {
            appTitleView.setVisibility(View.GONE);
        }
    }

    private void initDateAndBatteryView(Context context, View content) {
        LinearLayout normalDateLayout = (LinearLayout) find(content, ResourceIds.ViewIds.chargersdk_ll_time);
        RelativeLayout batteryLayout = (RelativeLayout) find(content, ResourceIds.ViewIds.chargersdk_rl_battery);
        TextView timeView = (TextView) find(content, ResourceIds.ViewIds.chargersdk_txt_time);
        TextView dateView = (TextView) find(content, ResourceIds.ViewIds.chargersdk_txt_date);
        TextView batteryTimeView = (TextView) find(content, ResourceIds.ViewIds.chargersdk_txt_date_time_charging);
        TextView batteryPercentView = (TextView) find(content, ResourceIds.ViewIds.chargersdk_txt_battery_percentage);
        TextView batteryTip = (TextView) find(content, ResourceIds.ViewIds.chargersdk_txt_battery_time);

        // Template for the remaining-time text, handed to TimeTextBinder together with the
        // context.
        String batteryTimeText = context.getResources().getString(ResourceIds.StringIds.monsdk_lock_battery_time_text);

        // SimpleDateFormat built from a bare pattern uses the default locale, so weekday and month
        // names follow the device language.
        ViewBinder.bind(timeView, ManagerProvider.getSessionManager(context), new DateTextBinder.FormatBinder<>(new SimpleDateFormat("HH:mm")));
        ViewBinder.bind(dateView, ManagerProvider.getSessionManager(context), new DateTextBinder.FormatBinder<>(new SimpleDateFormat("EEEE d MMMM")));
        // The two layouts get mirror-image binders on the same screen monitor, so exactly one of
        // them is visible at a time. INVISIBLE rather than GONE keeps both layouts' space
        // reserved, so switching does not shift neighbouring views.
        ViewBinder.bind(normalDateLayout, ManagerProvider.getScreenManager(context), new ManagerProvider.VisibilityBinder<>(View.INVISIBLE, View.VISIBLE));
        ViewBinder.bind(batteryLayout, ManagerProvider.getScreenManager(context), new ManagerProvider.VisibilityBinder<>(View.VISIBLE, View.INVISIBLE));
        // batteryTimeView is bound twice: its visibility comes from the screen monitor and its
        // text from the session monitor. The two bindings act on the view independently.
        ViewBinder.bind(batteryTimeView, ManagerProvider.getScreenManager(context), new ManagerProvider.VisibilityBinder<>(View.VISIBLE, View.GONE));
        ViewBinder.bind(batteryTimeView, ManagerProvider.getSessionManager(context), new DateTextBinder.FormatBinder<>(new SimpleDateFormat("EEEE  MM/dd  HH:mm")));
        ViewBinder.bind(batteryPercentView, ManagerProvider.getScreenManager(context), new ManagerProvider.PercentTextBinder<>("%d%%"));
        ViewBinder.bind(batteryTip, ManagerProvider.getScreenManager(context), new ManagerProvider.TimeTextBinder<>(context, batteryTimeText));
    }

    private void initRoundDiversion(final Context ctx, View content, RemoteConfig remoteConfig) {
        View diversionLayout = find(content, ResourceIds.ViewIds.monsdk_lock_layout_fun);
        cleanDiversionImg = (ShakeImageView) find(content, ResourceIds.ViewIds.monsdk_lock_clean_shake_img);
        boostDiversionImg = (ShakeImageView) find(content, ResourceIds.ViewIds.monsdk_lock_boost_shake_img);
        TextView ramView = (TextView) find(content, ResourceIds.ViewIds.monsdk_lock_txt_clean_title);

        // Only the diversion container is hidden here; the shake animation below is still decided
        // whatever this setting is.
        if (RemoteConfig.RemoteConfigAccessor.isDiversionOpen(remoteConfig)) {
            diversionLayout.setVisibility(View.VISIBLE);
        } else {
            diversionLayout.setVisibility(View.GONE);
        }

        final String format = ctx.getString(ResourceIds.StringIds.monsdk_lock_ram);
        // The RAM text binder is attached to the time-tick monitor, with the string resource read
        // above as its format.
        ViewBinder.bind(ramView, ManagerProvider.getTimeTickMonitor(ctx), new ManagerProvider.RemainingPercentTextBinder<>(format));

        // Must run after both shake images are assigned above, because it starts the animation on
        // one of them.
        diversionShakeAnimation(ctx, remoteConfig);

        View cleanLayout = find(content, ResourceIds.ViewIds.monsdk_lock_layout_clean);
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ctx was captured from getContext() when the view was built, and this check
                // covers the case where it was null then.
                if (ctx == null) {
                    return;
                }

                // When LaunchUtils.shouldDefer reports true, nothing is launched. The request is
                // only recorded in DiversionState.pendingClean, and the locker is dismissed.
                if (LaunchUtils.shouldDefer(ctx)) {
                    DiversionState.pendingClean = true;
                    LayoutHelper.dismiss(getHostActivity());
                    return;
                }

                try {
                    // para is final because both callbacks below capture it. The clean and boost
                    // buttons send the same rpc name and differ only in this slot id (00707 here,
                    // 00708 for boost).
                    final HashMap para = MapUtils.newMap();
                    para.put("slotId", "00707");

                    // The config is read again at click time. With secure show the launcher gets a
                    // null activity class and the sign goes to logSign. Otherwise it launches
                    // TransparentActivity and the sign goes to logTransparentSign.
                    if (RemoteConfig.RemoteConfigAccessor.isSecureShow(LockerModule.getLockConfig())) {
                        ActivityLauncher.launch(ctx, null, "",
                                "", new LaunchCallbacks.ActivityCallback() {
                                    @Override
                                    public void run(Activity activity) {
                                        // The rpc is started on the activity passed to the
                                        // callback, not on this fragment.
                                        ServiceAction.rpcAction()
                                                .withRpc("start_cleaner", para)
                                                .start(activity);

                                        AnalyticsTracker.logSign("lockCleanSign");
                                    }
                                });
                    } else {
                        ActivityLauncher.launch(ctx, TransparentActivity.class, "", "",
                                new LaunchCallbacks.ActivityCallback() {
                                    @Override
                                    public void run(Activity activity) {
                                        ServiceAction.rpcAction()
                                                .withRpc("start_cleaner", para)
                                                .start(activity);

                                        AnalyticsTracker.logTransparentSign("lockCleanSign");
                                    }
                                });
                    }

                    // Dismiss runs right after the launch is requested, without waiting for the
                    // callback. If any step above throws, the catch ignores it, skips this
                    // dismiss, and the locker stays up.
                    LayoutHelper.dismiss(getHostActivity());
                } catch (Throwable e) {
                }
            }
        });

        View boostLayout = find(content, ResourceIds.ViewIds.monsdk_lock_layout_boost);
        boostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctx == null) {
                    return;
                }

                // Same flow as the clean button, differing only in the pending flag, slot id 00708
                // and the sign label. Keep the two handlers in step when changing either.
                if (LaunchUtils.shouldDefer(ctx)) {
                    DiversionState.pendingBoost = true;
                    LayoutHelper.dismiss(getHostActivity());
                    return;
                }

                try {
                    final HashMap para = MapUtils.newMap();
                    para.put("slotId", "00708");

                    if (RemoteConfig.RemoteConfigAccessor.isSecureShow(LockerModule.getLockConfig())) {
                        ActivityLauncher.launch(ctx, null, "",
                                "", new LaunchCallbacks.ActivityCallback() {
                                    @Override
                                    public void run(Activity activity) {
                                        ServiceAction.rpcAction()
                                                .withRpc("start_cleaner", para)
                                                .start(activity);

                                        AnalyticsTracker.logSign("lockBoostSign");
                                    }
                                });
                    } else {
                        ActivityLauncher.launch(ctx, TransparentActivity.class, "", "",
                                new LaunchCallbacks.ActivityCallback() {
                                    @Override
                                    public void run(Activity activity) {
                                        ServiceAction.rpcAction()
                                                .withRpc("start_cleaner", para)
                                                .start(activity);

                                        AnalyticsTracker.logTransparentSign("lockBoostSign");
                                    }
                                });
                    }

                    LayoutHelper.dismiss(getHostActivity());
                } catch (Throwable e) {
                }
            }
        });
    }

    private void diversionShakeAnimation(Context ctx, RemoteConfig remoteConfig) {
        // judge
        PriorityCondition priorityCondition = PriorityCondition.create(
                RemoteConfig.RemoteConfigAccessor.getDiversionAnimationShowInterval(remoteConfig));
        // PriorityCondition takes the configured show interval, ThresholdCondition the daily limit
        // and LimitCondition the show rate. All three are checked against the request built below.
        ThresholdCondition thresholdCondition = ThresholdCondition.create(
                RemoteConfig.RemoteConfigAccessor.getDiversionAnimationDailyLimit(remoteConfig));
        LimitCondition limitCondition = LimitCondition.create(
                RemoteConfig.RemoteConfigAccessor.getDiversionAnimationShowRate(remoteConfig));
        // The module and function named here are the same ones passed to ActionReporter.recordShow
        // at the end of this method.
        ShowRequest showRequest = ShowRequest.Builder.newBuilder()
                .setModule("locker")
                .setFunction("fn_locker_diversion_shake")
                .setScene("fn_locker_diversion_shake")
                .build();

        // intercept returning true means some condition blocks the show, so nothing animates and
        // no show is recorded.
        if (ConditionChain.create()
                .add(priorityCondition).add(thresholdCondition).add(limitCondition)
                .intercept(ctx, showRequest)) {
            return;
        }

        // Only one of the two images shakes per call, chosen at random by RandomUtils.hit(50).
        if (RandomUtils.hit(50)) {
            cleanDiversionImg.startAnim();
        } else {
            boostDiversionImg.startAnim();
        }

        // The show is recorded only after an animation has actually started.
        ActionReporter.recordShow(ctx, "locker", "fn_locker_diversion_shake");
    }

    private void initAd(Context context, final View content, RemoteConfig remoteConfig) {
        mLayoutAd = (ViewGroup) find(content, ResourceIds.ViewIds.chargersdk_layout_ad);
        // The container is hidden when ads are off. loadAdOnPoll also returns early in that case,
        // so nothing makes it visible again.
        if (RemoteConfig.RemoteConfigAccessor.isAdOpen(remoteConfig)) {
            mLayoutAd.setVisibility(View.VISIBLE);
        } else {
            mLayoutAd.setVisibility(View.GONE);
        }

        // LoadAdMgr is created even when ads are off, because onResume and onPause call it
        // unconditionally.
        loadAdMgr = new LoadAdMgr(this, mLayoutAd);
    }

    private void adClicked() {
        // This is reached from the ad click callback. Without a context, the dismiss is skipped
        // and only a warning is logged.
        if (getContext() == null) {
            LocalLog.w("adClicked function , context is null");
            return;
        }

        LayoutHelper.dismiss(getHostActivity());
    }

    private void onResumeShakeImg(ShakeImageView img) {
        // Shake images are assigned in initRoundDiversion. The guard covers lifecycle calls that
        // arrive before they exist.
        if (img == null) {
            return;
        }

        img.onResumeAnim();
    }

    private void onPauseShakeImg(ShakeImageView img) {
        if (img == null) {
            return;
        }

        img.onPauseAnim();
    }

    /**
     * 渲染给定广告是否设置可滑动
     */
    private void setViewPagerCanScroll(NativeAd nativeAd) {
        // A null ad leaves the pager setting unchanged.
        if (nativeAd == null) {
            return;
        }

        // The default scroll rate is replaced by the rate for the first mask whose bits are all
        // set in flags, checked in the order written. For example, flags holding the bits of both
        // 0x10000020 and 0x10000010 take the Adm rate, because that check comes first.
        final int flags = nativeAd.getFlags();
        final RemoteConfig remoteConfig = LockerModule.getLockConfig();
        int setPercentage = RemoteConfig.RemoteConfigAccessor.getScrollDefaultAdRate(remoteConfig);
        if ((flags & 0x10000020) == 0x10000020) {
            setPercentage = RemoteConfig.RemoteConfigAccessor.getScrollAdmAdRate(remoteConfig);
        } else if ((flags & 0x10000040) == 0x10000040) {
            setPercentage = RemoteConfig.RemoteConfigAccessor.getScrollMopAdRate(remoteConfig);
        } else if ((flags & 0x10000010) == 0x10000010) {
            setPercentage = RemoteConfig.RemoteConfigAccessor.getScrollFbAdRate(remoteConfig);
        }

        // Only a LockerActivity host is affected. A hit on the chosen rate disables pager
        // scrolling and a miss enables it, so each loaded ad sets the pager state afresh.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof LockerActivity) {
            if (RandomUtils.hit(setPercentage)) {
                ((LockerActivity) activity).setViewPagerCanScroll(false);
            } else {
                ((LockerActivity) activity).setViewPagerCanScroll(true);
            }
        }
    }

    /**
     * Loads ads for slot 00701 through a polling timer while the locker page is not resumed. It
     * renders nothing and only logs the outcome of each load.
     */
    static class PreloadAdMgr {

        private Context applicationContext;
        /**
         * Time of the last preload request in milliseconds. Starting at 0 lets the first tick pass
         * the interval check for any realistic interval.
         */
        private long mLastAdPreload = 0L;

        public PreloadAdMgr(Context context) {
            // Holding the application context means the timer and loader keep no reference to the
            // fragment or its activity.
            applicationContext = context.getApplicationContext();
        }

        public void preLoadAdOnPoll() {
            final RemoteConfig remoteConfig = LockerModule.getLockConfig();
            // When ads are off, no timer is registered. Otherwise every tick checks the config
            // object captured here until the timer is registered again.
            if (!RemoteConfig.RemoteConfigAccessor.isAdOpen(remoteConfig)) {
                LocalLog.d("current ad open is false, do not pre load");
                return;
            }

            // Registers a timer named fn_locker_pre_load_ad with the values 0 and 60000, and each
            // firing calls checkPreLoadAd. stopPreLoadAd unregisters by the same name, so the two
            // strings must stay equal.
            ServiceAction.registerAction()
                    .addTimer(TimedRecord.create("fn_locker_pre_load_ad", 0L, 60000L))
                    .setListener(new TimerCallback() {
                        @Override
                        public void time(String action) {
                            checkPreLoadAd(remoteConfig);
                        }
                    }).start(applicationContext);
        }

        public void stopPreLoadAd() {
            ServiceAction.unregisterAction()
                    .addTimer("fn_locker_pre_load_ad")
                    .start(applicationContext);
        }

        private void checkPreLoadAd(final RemoteConfig remoteConfig) {
            LocalLog.d("check pre load ad start");
            final long currentTime = System.currentTimeMillis();
            // Preloads only when no ad is cached for slot 00701 and the configured interval has
            // passed since the last request. Example: with an interval of 300000, a last request
            // at 1000000 and a tick at 1200000, 200000 is less than 300000, so the tick skips even
            // with an empty cache; a tick at 1300000 preloads.
            final long interval = RemoteConfig.RemoteConfigAccessor.getPreloadAdOnPollInterval(remoteConfig);
            final boolean isCached = NativeAdManager.getInstance().getCachedAd("00701", -1) != null;
            final boolean isIntervalSatisfied = (currentTime - mLastAdPreload) >= interval;

            final boolean isSatisfied = !isCached && isIntervalSatisfied;
            if (!isSatisfied) {
                LocalLog.d("check pre load ad false, %b %b", isCached, isIntervalSatisfied);
                return;
            }
            preloadAd();
        }

        private void preloadAd() {
            // Stamped before the request, so the interval counts from when the load was asked for,
            // whether or not it succeeds.
            mLastAdPreload = System.currentTimeMillis();

            AnalyticsTracker.logAdEvent("start", "00701", null);

            final NativeAdLoader.AdLoadListener listener = new NativeAdLoader.AdLoadListener() {
                @Override
                public void onError(AdError error) {
                    AnalyticsTracker.logAdEvent("error", "00701", null);
                }

                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    AnalyticsTracker.logAdEvent("success", "00701", null);
                }

                @Override
                public void onAdClicked() {
                    AnalyticsTracker.logAdEvent("click", "00701", null);
                }
            };

            // Uses the same slot and ad layout as LoadAdMgr; here loadAd is called with 2, while
            // the visible load uses 1.
            final NativeAdLoader loader = new NativeAdLoader(applicationContext, "00701", ResourceIds.LayoutIds.monsdk_lock_layout_locker_ad);
            loader.setAdLoadListener(listener);
            loader.loadAd(2);
        }

    }

    /**
     * Loads and renders the ad for slot 00701 into the locker's ad container while the page is
     * resumed. It reaches the fragment and the container only through weak references, so a late
     * callback finds them cleared rather than keeping them alive.
     */
    static class LoadAdMgr {

        private WeakReference<ViewGroup> mWeakLayoutAd;
        private WeakReference<LockerFragment> mLockerWeakReference;

        /**
         * mLastAdFail lets the next tick retry right after a failed load, bypassing the interval.
         * mLastAdLoad is the last request time in milliseconds and starts at 0.
         */
        private boolean mLastAdFail;
        private long mLastAdLoad;
        private Context applicationContext;

        public LoadAdMgr(LockerFragment lockerFragment, ViewGroup layoutAd) {
            mWeakLayoutAd = new WeakReference<ViewGroup>(layoutAd);
            mLockerWeakReference = new WeakReference<LockerFragment>(lockerFragment);

            // The fragment must have a context when this is constructed; initView guarantees that
            // by building it from onViewCreated.
            applicationContext = lockerFragment.getContext().getApplicationContext();
        }

        private void loadAdOnPoll() {
            final RemoteConfig remoteConfig = LockerModule.getLockConfig();
            if (!RemoteConfig.RemoteConfigAccessor.isAdOpen(remoteConfig)) {
                LocalLog.d("current ad open is false");
                return;
            }

            // The timer name fn_locker_load_ad must match the one stopLoadAd unregisters. Each
            // firing re-checks the config captured above.
            ServiceAction.registerAction()
                    .addTimer(TimedRecord.create("fn_locker_load_ad", 0L, 60000L))
                    .setListener(new TimerCallback() {
                        @Override
                        public void time(String action) {
                            checkLoadAd(remoteConfig);
                        }
                    }).start(applicationContext);
        }

        private void stopLoadAd() {
            ServiceAction.unregisterAction()
                    .addTimer("fn_locker_load_ad")
                    .start(applicationContext);
        }

        private void checkLoadAd(RemoteConfig remoteConfig) {
            LocalLog.d("check load ad start");
            final long currentTime = System.currentTimeMillis();
            final long interval = RemoteConfig.RemoteConfigAccessor.getAdShowInterval(remoteConfig);

            // Loads when the configured interval has passed since the last request or when the
            // last request failed. Example: with an interval of 60000, a last load at 500000 and a
            // tick at 540000, 40000 is less than 60000, so the tick waits; if onError had set
            // mLastAdFail, it would reload at once.
            final boolean loadStatus = (currentTime - mLastAdLoad) >= interval || mLastAdFail;

            if (!loadStatus) {
                LocalLog.d("check load ad false, %b %b", (currentTime - mLastAdLoad) >= interval, mLastAdFail);
                return;
            }
            loadAd();
        }

        private void loadAd() {
            // The failure flag is cleared and the time stamped before the request, so a slow load
            // is not requested again until the interval elapses.
            mLastAdFail = false;
            mLastAdLoad = System.currentTimeMillis();
            LockerFragment lockerFragment = mLockerWeakReference == null ? null : mLockerWeakReference.get();
            // The window session from LayoutHelper tags every event of this load, and it is 0 when
            // the fragment is already gone. It is captured as a final string so all three
            // callbacks report the same value.
            final String attachWindowSession = Long.toString(
                    lockerFragment == null ? 0L : LayoutHelper.getAttachWindowSession(lockerFragment.getActivity()));

            AnalyticsTracker.logAdSessionEvent("start", "00701", AnalyticsTracker.buildParams(attachWindowSession, null, null));

            final ViewGroup layoutAd = mWeakLayoutAd == null ? null : mWeakLayoutAd.get();
            if (layoutAd != null) {
                // The container is shown before the result is known; onError hides it again.
                layoutAd.setVisibility(View.VISIBLE);
            }

            final NativeAdLoader.AdLoadListener listener = new NativeAdLoader.AdLoadListener() {
                @Override
                public void onError(AdError error) {
                    LocalLog.d("lock loadAd onError: " + error.getMessage());
                    ViewGroup layoutAd = mWeakLayoutAd == null ? null : mWeakLayoutAd.get();
                    if (layoutAd != null) {
                        layoutAd.setVisibility(View.GONE);
                    }

                    AnalyticsTracker.logAdSessionEvent("error", "00701", AnalyticsTracker.buildParams(attachWindowSession, error.getMessage(), null));
                    // Marks the failure so the next checkLoadAd retries without waiting out the
                    // interval.
                    mLastAdFail = true;
                }

                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    LocalLog.d("lock loadAd success");
                    AnalyticsTracker.logAdSessionEvent("success", "00701", AnalyticsTracker.buildParams(attachWindowSession, null, null));
                    final LockerFragment lockerFragment = mLockerWeakReference == null ? null : mLockerWeakReference.get();
                    if (lockerFragment != null) {
                        // The pager scroll setting is decided for each loaded ad, before the ad is
                        // rendered.
                        lockerFragment.setViewPagerCanScroll(nativeAd);
                    }

                    mLastAdFail = false;

                    ViewGroup layoutAd = mWeakLayoutAd == null ? null : mWeakLayoutAd.get();
                    if (layoutAd != null) {
                        // Old ad views are removed first so successive ads do not stack in the
                        // container.
                        layoutAd.removeAllViews();
                        nativeAd.showIn(layoutAd);

                        TextView textView = (TextView) layoutAd.findViewById(ResourceIds.ViewIds.monsdk_lock_ad_subtitle_text);
                        TextView nadTv = (TextView) layoutAd.findViewById(ResourceIds.ViewIds.nad_native_ad_subtitle_text);
                        LocalLog.d("lock loadad.... tv" + (textView == null ? null : textView.getText())
                                + " nadTv " + (nadTv == null ? null : nadTv.getText()));
                        // The subtitle text is moved from nad_native_ad_subtitle_text into the
                        // locker's own subtitle view and cleared at its source. This happens only
                        // when both views exist in the rendered layout.
                        if (textView != null && nadTv != null) {
                            textView.setText(nadTv.getText());
                            nadTv.setText("");
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    LocalLog.d("lock loadAd click");
                    AnalyticsTracker.logAdSessionEvent("click", "00701", AnalyticsTracker.buildParams(attachWindowSession, null, null));
                    final LockerFragment lockerFragment = mLockerWeakReference == null ? null : mLockerWeakReference.get();
                    if (lockerFragment != null) {
                        // A click dismisses the locker through the fragment when the fragment is
                        // still reachable.
                        lockerFragment.adClicked();
                    }
                }
            };

            final NativeAdLoader loader = new NativeAdLoader(applicationContext, "00701", ResourceIds.LayoutIds.monsdk_lock_layout_locker_ad);
            loader.setAdLoadListener(listener);
            loader.loadAd(1);
        }

    }

}
