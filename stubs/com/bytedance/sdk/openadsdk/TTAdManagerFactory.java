// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): hands out the one
// TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManagerFactory {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdManagerFactory() {
    }

    public static TTAdManager getInstance(Context context) {
        return MANAGER;
    }
}
