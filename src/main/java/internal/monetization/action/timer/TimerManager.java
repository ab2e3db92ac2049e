/*
 * Runs timers that arrive in register commands on a main-thread Handler and stops them for
 * unregister commands. schedule takes the TimedRecords from each timer-flagged command, pairs them
 * with the TimerCallback found in ListenerRegistry, and posts a TimerTask after the record's start
 * time. The timers map, keyed by record name, holds every live task. A task calls its callback,
 * then either reposts itself after the end time or removes itself through cancelTimer, which also
 * drops the listener from the registry.
 */
package internal.monetization.action.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.paz.log.LocalLog;
import android.text.TextUtils;

import internal.monetization.action.ActionCommand;
import internal.monetization.action.ListenerRegistry;
import internal.monetization.action.listener.ActionListener;
import internal.monetization.action.listener.TimerCallback;
import internal.monetization.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.TimedRecord;

/**
 * 定时响应器管理器
 * 包含定时响应器的schedule与cancel
 */
public class TimerManager {
    /**
     * A name stays in this map from schedule until cancelTimer removes it, and while it is present
     * another timer with that name cannot be scheduled.
     */
    private HashMap<String, TimerTask> timers;
    private Handler handler = null;

    public TimerManager() {
        // Because the Handler uses the main looper, every TimerTask runs on the main thread,
        // whichever thread called schedule.
        handler = new Handler(Looper.getMainLooper());
        timers = MapUtils.newHashMap();
    }

    public void schedule(Context context, List<ActionCommand> commands) {
        if (MapUtils.isEmpty(commands)) return;
        for (ActionCommand cmd : commands) {
            if ((cmd.getFlag() & 0x1000) != 0x1000) {
                continue;
            }
            String action = cmd.getAction();
            // The listener is looked up by the command's action string; listeners that are not
            // TimerCallback, including a missing one, are skipped.
            ActionListener listener = ListenerRegistry.getInstance().get(action);
            if (listener instanceof TimerCallback) {
                Map<String, Object> params = cmd.getParams();
                if (MapUtils.isEmpty(params)) {
                    continue;
                }
                // Unchecked cast: a register command carries ArrayList<TimedRecord> under this
                // key, as RegisterAction.fillExtras puts it.
                ArrayList<TimedRecord> records = (ArrayList<TimedRecord>) params.get("extra_reg_timer");
                if (MapUtils.isEmpty(records)) {
                    continue;
                }
                TimerTask task;
                for (TimedRecord record : records) {
                    String timerName = record.getName();
                    // The first task for a name is kept. For example, scheduling "home" twice
                    // posts only one task until "home" is cancelled.
                    if (timers.containsKey(timerName)) {
                        continue;
                    }
                    task = new TimerTask(this, record, (TimerCallback) listener);
                    timers.put(record.getName(), task);
                    // 根据TimedRecord中设定的准备时间startTime开始执行TimerTask
                    postDelayed(task, record.getStartTime());
                }
            }
        }
    }

    public void cancel(Context context, List<ActionCommand> commands) {
        if (MapUtils.isEmpty(commands)) return;
        for (ActionCommand cmd : commands) {
            if ((cmd.getFlag() & 0x1000) != 0x1000) {
                continue;
            }
            Map<String, Object> params = cmd.getParams();
            if (MapUtils.isEmpty(params)) {
                continue;
            }
            // In unregister commands the same key holds timer names, not records.
            ArrayList<String> records = (ArrayList<String>) params.get("extra_reg_timer");
            if (MapUtils.isEmpty(records)) {
                continue;
            }
            TimerTask timerTask;
            for(String record : records) {
                timerTask = timers.get(record);
                if (timerTask != null) {
                    // The pending post is removed first, so the task cannot fire again after its
                    // map entry and listener are gone.
                    handler.removeCallbacks(timerTask);
                    cancelTimer(record);
                }
            }
        }
    }

    private void cancelTimer(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (timers.containsKey(name)) {
            TimerTask timerTask = timers.remove(name);
            if (timerTask != null) {
                ListenerRegistry.getInstance().remove(timerTask.getListener());
            }
        }
    }

    private void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public static class TimerTask implements Runnable {
        private TimerManager owner;
        private TimedRecord request;
        private TimerCallback listener;

        public TimerTask(TimerManager t, TimedRecord record, TimerCallback cb) {
            owner = t;
            request = record;
            listener = cb;
        }

        public TimerCallback getListener() {
            return listener;
        }

        @Override
        public void run() {
            try {
                if (listener != null) {
                    LocalLog.d("timer_action " + ' ' + request.getName());
                    listener.time(request.getName());
                }
            } finally {
                if (request.getEndTime() > 0) {
                    owner.postDelayed(this, request.getEndTime());
                } else {
                    owner.cancelTimer(request.getName());
                }
            }
        }
    }
}
