// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): the SDK's helpers (constants,
// installed-package check, posting to the main thread).
package com.baidu.mobads.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.interfaces.utils.IXAdConstants;

public class XAdSDKFoundationFacade {
    private static final XAdSDKFoundationFacade INSTANCE = new XAdSDKFoundationFacade();

    public static XAdSDKFoundationFacade getInstance() {
        return INSTANCE;
    }

    public void initializeApplicationContext(Context context) {
    }

    public IXAdConstants getAdConstants() {
        return () -> 2;
    }

    public PackageUtils getPackageUtils() {
        return new PackageUtils();
    }

    public CommonUtils getCommonUtils() {
        return new CommonUtils();
    }

    public static class PackageUtils {
        public boolean isInstalled(Context context, String packageName) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    public static class CommonUtils {
        /** Runs the task on the main thread. */
        public void a(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
