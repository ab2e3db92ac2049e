/*
 * Runs a batch of background refresh work: scheduleStatistics hands a StatisticsRunnable to the
 * shared BackgroundExecutor, and the runnable refreshes recommendations and then starts both
 * subscription syncs, in that order.
 */
package com.miritix.camera.android.application.background;

import com.miritix.camera.android.recommend.RecommendManager;
import com.miritix.camera.android.subscribe.billing.SubscribeSyncHelper;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;

/**
 * 统计
 */
public class BackgroundStatisticsScheduler {
    /**
     * 调度任务
     */
    public void scheduleStatistics() {
        BackgroundExecutor.getInstance().execute(3, "BgStatistcRunnable", new StatisticsRunnable());
    }

    class StatisticsRunnable implements Runnable {

        @Override
        public void run() {
            // Any Throwable is swallowed here, so a failure in one step skips the steps after it
            // and never reaches the executor.
            try {
                RecommendManager.getInstance().refresh();
                SubscribeSyncHelper.getInstance().periodicSync();
                SubscribeHelper.getInstance().schueSync();
            } catch (Throwable e) {
            }
        }

    }
}
