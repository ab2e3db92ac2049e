/*
 * Forwards every broadcast it receives to the listener's refreshInventory so the owner can query
 * purchases again. onReceive ignores the intent, so which broadcasts arrive depends only on how
 * the receiver is registered.
 */
package com.miritix.camera.android.subscribe.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收 billing 服务的 PURCHASES_UPDATED 广播（在应用外购买或续订后），通知刷新库存
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
    
    public interface BroadcastListener
    {
        void refreshInventory();
    }
    
    private final BroadcastListener listener;
    
    public IabBroadcastReceiver(BroadcastListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // With a null listener the receiver does nothing.
        if (listener != null)
        {
            listener.refreshInventory();
        }
    }
}
