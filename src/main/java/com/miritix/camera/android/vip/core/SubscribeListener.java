package com.miritix.camera.android.vip.core;

/**
 * Told by VipManager when the user has just subscribed.
 */
public interface SubscribeListener {
    void subSuccess();
}
