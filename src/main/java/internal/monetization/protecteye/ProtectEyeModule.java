/*
 * On every screen-on broadcast, starts a "protecteye" timer through ServiceAction with the
 * configured delay and with this module's PopTrigger as its listener. When the timer fires, the
 * trigger's condition chain is built from the current config: the open flag, the daily limit and a
 * VipCheck. show then compares the current time with the eye-care range and, through
 * ProtectEyeManager, offers either the control that opens the cover or the one that closes it. The
 * config is fetched from ConfigResponse on every use, so an update takes effect at the next
 * screen-on without registering again.
 */
package internal.monetization.protecteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

import internal.monetization.ConfigKey;
import internal.monetization.Module;
import internal.monetization.action.ServiceAction;
import internal.monetization.condition.ConditionChain;
import internal.monetization.condition.ConditionFactory;
import internal.monetization.condition.PopTrigger;
import internal.monetization.condition.ThresholdCondition;
import internal.monetization.condition.VipCheck;
import internal.monetization.config.ConfigResponse;

import mobi.melvono.ScreenAdConfig;
import mobi.melvono.ScreenAdConfig.ScreenAdConfigAccessor;
import mobi.melvono.TimedRecord;
import mobi.melvono.ui.ProtectContralCloseView;
import mobi.melvono.ui.ProtectContralOpenView;

/**
 * The protecteye module: its part "protect_eye_config" of the remote config.
 */
public class ProtectEyeModule implements Module {
    private PopTrigger trigger = new PopTrigger("protecteye", "fn_protecteye") {
        @Override
        protected ConditionChain conditions() {
            // Read on each evaluation; the accessors receive the config as it is, even while it is
            // null.
            ScreenAdConfig config = getConfig();
            return ConditionChain.create()
                    .add(ConditionFactory.create(config, ScreenAdConfigAccessor.isOpen(config), true))
                    .add(ThresholdCondition.create(ScreenAdConfigAccessor.getDailyLimit(config)))
                    .add(VipCheck.create());
        }

        /**
         * In the eye-care time the control that turns the cover on; after it, while the cover is
         * still on, the control that turns it off.
         */
        @Override
        protected void show(Context context) {
            ProtectEyeManager manager = ProtectEyeManager.getInstance(context);
            // Inside the range with the cover already on, and outside it with the cover off,
            // neither control is shown.
            boolean eyecareTime = isEyecareTime(ScreenAdConfigAccessor.getEyecareTimeRange(getConfig()));
            // The open control is offered only when no cover is up and no open control is up;
            // storing showControl's result means a refused window lets the next trigger try again.
            if (eyecareTime && !manager.isCoverShown() && !manager.isOpenViewShowing) {
                manager.isOpenViewShowing = manager.showControl(new ProtectContralOpenView(context));
            } else if (!eyecareTime && manager.isCoverShown() && !manager.isCloseViewShowing) {
                manager.isCloseViewShowing = manager.showControl(new ProtectContralCloseView(context));
            }
        }
    };

    @Override
    public String getName() {
        return "protecteye";
    }

    /**
     * Each time the screen comes on, the "protecteye" timer checks once after screen_on_delay_show.
     */
    @Override
    public void init(Context context) {
        // ACTION_SCREEN_ON reaches only receivers registered in code, so this receiver is
        // registered here rather than in the manifest; each call to init adds one more receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The delay is read at each screen-on, so it follows the config in force at that
                // moment.
                ServiceAction.registerAction().addTimer(TimedRecord.create("protecteye",
                        ScreenAdConfigAccessor.getScreenOnDelayShow(getConfig()), 0)).setListener(trigger).setOrigin(getName()).start(c);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    /**
     * The range {startHour, startMinute, endHour, endMinute} may pass midnight ("21:00-7:00").
     */
    private static boolean isEyecareTime(int[] range) {
        Calendar now = Calendar.getInstance();
        // Minutes since local midnight, e.g. 23:30 gives 1410.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = range[0] * 60 + range[1];
        int end = range[2] * 60 + range[3];
        // For {21,0,7,0}, start is 1260 and end is 420; since start > end the range wraps, so 1410
        // (23:30) and 419 (06:59) are inside while 420 (07:00) is not. For {9,0,17,0} (540 to
        // 1020) only times from 09:00 up to but not including 17:00 are inside. When start equals
        // end the first branch gives an empty range.
        return start <= end ? minutes >= start && minutes < end : minutes >= start || minutes < end;
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.of("protect_eye_config", ScreenAdConfig.class);
    }

    /**
     * Returns null while no config is held.
     */
    public static ScreenAdConfig getConfig() {
        // Returns whatever ConfigResponse holds under this key, cast to ScreenAdConfig.
        return (ScreenAdConfig) ConfigResponse.current("protect_eye_config");
    }
}
