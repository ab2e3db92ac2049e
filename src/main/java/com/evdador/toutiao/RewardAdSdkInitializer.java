/*
 * Puts off reward SDK setup by three seconds on the main thread. After the delay it initializes
 * ToutiaoRewardManager unless the manager reports it is already initialized, and logs timers
 * around that step.
 */
package com.evdador.toutiao;

import android.os.Handler;
import android.os.Looper;
import android.paz.log.LocalLog;
import android.paz.log.Timer;

public class RewardAdSdkInitializer {
    public static void initRewardSdk() {
        LocalLog.d("initRewardAdSdk begin");
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting through a handler on the main looper runs the setup on the UI thread, not on the
        // caller's thread, 3000 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Timer.log(Timer.obtain("AdmobRewardAdManager.initRewardAdSdk"));
                Timer timer = Timer.obtain("ToutiaoRewardAdManager initRewardSdk");
                if (!ToutiaoRewardManager.getInstance().isInitialized()) {
                    ToutiaoRewardManager.getInstance().init();
                }
                Timer.log(timer);
                Timer.log(Timer.obtain("FyberRewardAdManager initRewardAdSdk"));
            }
        }, 3_000L);
    }
}
