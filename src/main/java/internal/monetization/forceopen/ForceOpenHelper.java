package internal.monetization.forceopen;

import android.content.Context;
import android.os.SystemClock;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.MapUtils;
import internal.monetization.config.ConfigLogger;
import internal.monetization.report.ActionReporter;

import java.util.Map;

/**
 * 强制开屏管理器
 */
@LocalLogTag("ForceOpenHelper")
public class ForceOpenHelper {
    private Map<String, ForceOpenTask> cache = MapUtils.newMap();

    private ForceOpenHelper() {
    }

    public static ForceOpenHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 注册强制开屏task
     *
     * @param key 类型
     */
    public void register(String key, ForceOpenTask forceOpenTask) {
        if (cache.containsKey(key))
            return;
        cache.put(key, forceOpenTask);
    }

    /**
     * 检查所有已注册的强制开屏task
     */
    public void checkAll(Context context) {
        if (cache != null && cache.size() > 0) {
            for (String key : cache.keySet()) {
                ForceOpenTask forceOpenTask = cache.get(key);
                checkForceOpen(context, forceOpenTask);
            }
        }
    }

    public boolean hasDelay(ForceOpenTask forceOpenTask) {
        if (forceOpenTask == null) {
            return false;
        }
        return forceOpenTask.getFirstDelay() > 0;
    }

    /**
     * 检查单强制开屏
     */
    private void checkForceOpen(Context context, ForceOpenTask forceOpenTask) {
        LocalLog.d("checkForceOpen %s %s", forceOpenTask.getName(), forceOpenTask.getKey());
        if (!hasDelay(forceOpenTask))
            return;
        if (ConfigLogger.isOpened(forceOpenTask.getKey())) {
            return;
        }

        long curTime = SystemClock.elapsedRealtime();
        long lastTime = ActionReporter.getLastOpenTime(context, forceOpenTask.getName(), forceOpenTask.getKey());
        int showNumber = ActionReporter.getOpenCount(context, forceOpenTask.getName(), forceOpenTask.getKey());

        long delay = (showNumber <= 0) ? forceOpenTask.getFirstDelay() : forceOpenTask.getRepeatDelay();
        if (showNumber <= 0) {
            long baseTime = ActionReporter.getBaseTime(context);
            if (curTime - baseTime > delay) {
                AnalyticsTracker.reportForceOpen(forceOpenTask.getKey());
                markOpened(forceOpenTask.getKey());
                ActionReporter.saveOpenCount(context, forceOpenTask.getName(), forceOpenTask.getKey(), showNumber + 1);
            }
        } else {
            if (lastTime > 0 && curTime - lastTime > delay) {
                AnalyticsTracker.reportForceOpen(forceOpenTask.getKey());
                markOpened(forceOpenTask.getKey());
                ActionReporter.saveOpenCount(context, forceOpenTask.getName(), forceOpenTask.getKey(), showNumber + 1);
            } else if (lastTime <= 0 || curTime - lastTime < 0) {
                ActionReporter.saveLastOpenTime(context, forceOpenTask.getName(), forceOpenTask.getKey(), curTime);
            }
        }
    }

    private boolean markOpened(String key) {
        ConfigLogger.setOpened(key, true);
        return true;
    }

    private static class InstanceHolder {
        private static final ForceOpenHelper INSTANCE = new ForceOpenHelper();
    }
}
