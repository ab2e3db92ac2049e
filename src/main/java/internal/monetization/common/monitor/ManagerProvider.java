/*
 * Keeps one shared monitor per device state, created on first request and registered for its
 * system broadcasts on the application context. A view is attached to a monitor together with a
 * binder. The monitor binds the view at once with a fresh reading and again on every matching
 * broadcast, always reading the state itself instead of parsing the intent. Views are held weakly,
 * and the binder classes turn each reading into visibility, an image, an image level or text.
 */
package internal.monetization.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import internal.monetization.common.utils.MemoryUtils;

/**
 * The device states the lock screen shows (airplane mode, Wi-Fi, battery, time, free memory),
 * each read again on its system broadcasts, and the binders that put them on views.
 */
public class ManagerProvider {
    /**
     * Each field holds the one monitor its getter creates; going by what they read, screen holds
     * the battery, session the clock and timeTick the free-memory percentage.
     */
    private static Monitor<Boolean> airplane;
    private static Monitor<Boolean> network;
    private static Monitor<Battery> screen;
    private static Monitor<Long> session;
    private static Monitor<Integer> timeTick;

    public static class Battery {
        /**
         * Percent of full, from 0 to 100 when the system's level and scale agree, and 0 when no
         * battery broadcast is available.
         */
        public final int level;
        public final boolean charging;

        Battery(int level, boolean charging) {
            this.level = level;
            this.charging = charging;
        }
    }

    /**
     * A state read from the system, re-read on its broadcasts; bound views follow it while they live.
     */
    public abstract static class Monitor<T> extends BroadcastReceiver {
        /**
         * These are parallel lists: index i of views pairs with index i of binders, so every add
         * and remove must touch both.
         */
        private final List<WeakReference<View>> views = new ArrayList<>();
        private final List<ViewBinder.Binder> binders = new ArrayList<>();
        private final Context context;

        Monitor(Context context, String... actions) {
            // Registering on the application context keeps the receiver from holding the caller's
            // activity.
            this.context = context.getApplicationContext();
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            this.context.registerReceiver(this, filter);
        }

        protected abstract T read(Context context);

        @SuppressWarnings("unchecked")
        void attach(View view, ViewBinder.Binder binder) {
            // Walks backwards so that removing an entry doesn't shift the ones still to be
            // checked; only pairs whose view has been collected are dropped.
            for (int i = views.size() - 1; i >= 0; i--) {
                if (views.get(i).get() == null) {
                    views.remove(i);
                    binders.remove(i);
                }
            }
            views.add(new WeakReference<>(view));
            binders.add(binder);
            // The view shows a value right away instead of waiting for the next broadcast, which
            // for the time tick can be up to a minute away.
            binder.bind(view, read(context));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context c, Intent intent) {
            // The state is read once per broadcast and shared by all views; the intent's extras
            // are not used.
            T value = read(context);
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i).get();
                if (view != null) {
                    binders.get(i).bind(view, value);
                }
            }
        }
    }

    public static synchronized Monitor<Boolean> getAirplaneModeMonitor(Context context) {
        if (airplane == null) {
            airplane = new Monitor<Boolean>(context, Intent.ACTION_AIRPLANE_MODE_CHANGED) {
                @Override
                protected Boolean read(Context c) {
                    return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                }
            };
        }
        return airplane;
    }

    public static synchronized Monitor<Boolean> getNetworkStateManager(Context context) {
        if (network == null) {
            network = new Monitor<Boolean>(context, ConnectivityManager.CONNECTIVITY_ACTION) {
                @Override
                protected Boolean read(Context c) {
                    NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // True only for a connected Wi-Fi network; connected mobile data gives false,
                    // and so does having no network.
                    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
                }
            };
        }
        return network;
    }

    public static synchronized Monitor<Battery> getScreenManager(Context context) {
        if (screen == null) {
            screen = new Monitor<Battery>(context, Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_CONNECTED,
                    Intent.ACTION_POWER_DISCONNECTED) {
                @Override
                protected Battery read(Context c) {
                    // With a null receiver this only returns the current sticky battery intent and
                    // registers nothing.
                    Intent battery = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (battery == null) {
                        return new Battery(0, false);
                    }
                    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // A level of 45 on a scale of 50 gives 90; a missing or non-positive scale
                    // counts as 100, so this never divides by zero.
                    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale <= 0 ? 100 : scale);
                    // Any nonzero plug type counts as charging, even when the battery is already
                    // full.
                    return new Battery(level, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
                }
            };
        }
        return screen;
    }

    public static synchronized Monitor<Long> getSessionManager(Context context) {
        if (session == null) {
            // The reading is just the current time, refreshed every minute and whenever the clock
            // is set.
            session = new Monitor<Long>(context, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED) {
                @Override
                protected Long read(Context c) {
                    return System.currentTimeMillis();
                }
            };
        }
        return session;
    }

    public static synchronized Monitor<Integer> getTimeTickMonitor(Context context) {
        if (timeTick == null) {
            timeTick = new Monitor<Integer>(context, Intent.ACTION_TIME_TICK) {
                @Override
                protected Integer read(Context c) {
                    // Free memory as a whole percentage of total, truncated by the cast: 3000 free
                    // of 8000 gives 37. It refreshes only on the minute tick.
                    return (int) (MemoryUtils.getAvailableMemory(c) * 100 / MemoryUtils.getTotalMemory());
                }
            };
        }
        return timeTick;
    }

    /** first while airplane mode is on, else second */
    public static class AirplaneVisibilityBinder<V extends View> implements ViewBinder.Binder<V, Boolean> {
        private final int on;
        private final int off;

        public AirplaneVisibilityBinder(int on, int off) {
            this.on = on;
            this.off = off;
        }

        @Override
        public void bind(V view, Boolean airplane) {
            // on and off are visibility values such as View.VISIBLE or View.GONE.
            view.setVisibility(airplane ? on : off);
        }
    }

    /** first image while connected, else second */
    public static class ImageResourceBinder<V extends ImageView> implements ViewBinder.Binder<V, Boolean> {
        private final int on;
        private final int off;

        public ImageResourceBinder(int on, int off) {
            this.on = on;
            this.off = off;
        }

        @Override
        public void bind(V view, Boolean connected) {
            view.setImageResource(connected ? on : off);
        }
    }

    /** first while charging, else second */
    public static class VisibilityBinder<V extends View> implements ViewBinder.Binder<V, Battery> {
        private final int charging;
        private final int notCharging;

        public VisibilityBinder(int charging, int notCharging) {
            this.charging = charging;
            this.notCharging = notCharging;
        }

        @Override
        public void bind(V view, Battery battery) {
            // Plugged in counts as charging here, so a full battery that is still plugged in picks
            // the first value.
            view.setVisibility(battery.charging ? charging : notCharging);
        }
    }

    public static class LevelBinder<V extends ImageView> implements ViewBinder.Binder<V, Battery> {
        @Override
        public void bind(V view, Battery battery) {
            // The 0 to 100 percentage becomes the drawable's level, which a level-list drawable
            // can use to pick its image.
            view.setImageLevel(battery.level);
        }
    }

    public static class PercentTextBinder<V extends TextView> implements ViewBinder.Binder<V, Battery> {
        private final String format;

        public PercentTextBinder(String format) {
            this.format = format;
        }

        @Override
        public void bind(V view, Battery battery) {
            // The format gets the level as an int, so "%d%%" with level 90 shows "90%".
            view.setText(String.format(format, battery.level));
        }
    }

    /** The time left until full, at about one percent a minute while charging. */
    public static class TimeTextBinder<V extends TextView> implements ViewBinder.Binder<V, Battery> {
        private final String format;

        public TimeTextBinder(Context context, String format) {
            this.format = format;
        }

        @Override
        public void bind(V view, Battery battery) {
            // Counts one minute for each missing percent: level 35 gives 65 minutes, shown as
            // "1:05", and level 100 shows "0:00". The result is the same whether or not the device
            // is charging.
            int minutes = 100 - battery.level;
            // The time text fills the outer format, so "%s left" gives "1:05 left".
            view.setText(String.format(format, String.format("%d:%02d", minutes / 60, minutes % 60)));
        }
    }

    public static class RemainingPercentTextBinder<V extends TextView> implements ViewBinder.Binder<V, Integer> {
        private final String format;

        public RemainingPercentTextBinder(String format) {
            this.format = format;
        }

        @Override
        public void bind(V view, Integer freePercent) {
            // The Integer can be the free-memory percentage of the time-tick monitor, so "%d%%
            // free" with 37 shows "37% free".
            view.setText(String.format(format, freePercent));
        }
    }
}
