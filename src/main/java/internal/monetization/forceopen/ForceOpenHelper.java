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
        return forceOpenTask.getFirstEnforceOpen() > 0;
    }

    /**
     * 检查单强制开屏
     */
    private void checkForceOpen(Context context, ForceOpenTask forceOpenTask) {
        LocalLog.d("checkForceOpen %s %s", forceOpenTask.getModuleName(), forceOpenTask.getFunctionName());
        if (!hasDelay(forceOpenTask))
            return;
        if (ConfigLogger.isFunctionOpen(forceOpenTask.getFunctionName())) {
            return;
        }

        long curTime = SystemClock.elapsedRealtime();
        long lastTime = ActionReporter.getLastOpenTime(context, forceOpenTask.getModuleName(), forceOpenTask.getFunctionName());
        int showNumber = ActionReporter.getOpenCount(context, forceOpenTask.getModuleName(), forceOpenTask.getFunctionName());

        long delay = (showNumber <= 0) ? forceOpenTask.getFirstEnforceOpen() : forceOpenTask.getForceOpenInterval();
        if (showNumber <= 0) {
            long baseTime = ActionReporter.getBaseTime(context);
            if (curTime - baseTime > delay) {
                AnalyticsTracker.reportForceOpen(forceOpenTask.getFunctionName());
                markOpened(forceOpenTask.getFunctionName());
                ActionReporter.saveOpenCount(context, forceOpenTask.getModuleName(), forceOpenTask.getFunctionName(), showNumber + 1);
            }
        } else {
            if (lastTime > 0 && curTime - lastTime > delay) {
                AnalyticsTracker.reportForceOpen(forceOpenTask.getFunctionName());
                markOpened(forceOpenTask.getFunctionName());
                ActionReporter.saveOpenCount(context, forceOpenTask.getModuleName(), forceOpenTask.getFunctionName(), showNumber + 1);
                ActionReporter.saveLastOpenTime(context, forceOpenTask.getModuleName(), forceOpenTask.getFunctionName(), curTime);
            } else if (lastTime <= 0 || curTime - lastTime < 0) {
                ActionReporter.saveLastOpenTime(context, forceOpenTask.getModuleName(), forceOpenTask.getFunctionName(), curTime);
            }
        }
    }

    private boolean markOpened(String key) {
        ConfigLogger.setFunctionOpen(key, true);
        return true;
    }

    private static class InstanceHolder {
        private static final ForceOpenHelper INSTANCE = new ForceOpenHelper();
    }
}
