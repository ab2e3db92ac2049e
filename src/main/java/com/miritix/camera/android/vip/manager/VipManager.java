package com.miritix.camera.android.vip.manager;

import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.subscribe.billing.SubscribeUtils;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.vip.core.SubscribeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP gate. A user is VIP only while SubscribeUtils has stored an active subscription
 * (pref_subscribe_on with a SKU and a valid purchase token).
 */
public class VipManager {
    private static final List<SubscribeListener> listeners = new ArrayList<>();

    public static boolean isVip() {
        String token = PrefsUtil.getString("pref_subscribe_token", "");
        String sku = PrefsUtil.getString("pref_subscribe_sku", "");
        return PrefsUtil.getBoolean("pref_subscribe_on", false)
                && SubscribeUtils.isValidToken(token) && !TextUtils.isEmpty(sku);
    }

    /** Called by SubscribeUtils after it stored a valid subscription: tells the listeners on the main thread. */
    public static void onSubscribed() {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SubscribeListener listener : new ArrayList<>(listeners)) {
                    listener.subSuccess();
                }
            }
        });
    }

    public static void addListener(SubscribeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(SubscribeListener listener) {
        listeners.remove(listener);
    }
}
