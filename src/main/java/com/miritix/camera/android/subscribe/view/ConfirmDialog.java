/*
 * Dialog from a fixed layout that can't be cancelled with back or outside taps, only closed
 * through its two buttons. showWithPrice fills in the yearly price and a monthly price derived
 * from it, records a show event and shows the dialog. Either click dismisses the dialog before it
 * calls the listener.
 */
package com.miritix.camera.android.subscribe.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;

import java.util.Locale;

/**
 * 挽留对话框：退出订阅页时显示年订阅的价格（及折合每月的价格），确认则继续购买，取消则退出
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener
{
    
    public interface ConfirmDialogListener
    {
        void onConfirm();
        
        void onCancel();
    }
    
    private ConfirmDialogListener listener;
    
    public ConfirmDialog(Context context)
    {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.subscribe_confirm_dialog);
        setCancelable(false);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }
    
    public void setListener(ConfirmDialogListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * @param priceAmountMicros 年价格（micros），用来算出每月的价格
     * @param price 年价格的显示文字（含货币符号）
     * @param entrance 订阅页的入口点（统计）
     */
    public void showWithPrice(long priceAmountMicros, String price, int entrance)
    {
        // Replaces the first number in the price text with the yearly micros divided by 12 and
        // then by a million, formatted in US style with two decimals. Example: "$29.99" with
        // 29990000 micros gives 2499166 per month by integer division, shown as "$2.50".
        String monthly = price.replaceFirst("\\d+([.,]\\d+)?",
                String.format(Locale.US, "%.2f", priceAmountMicros / 12 / 1000000f));
        ((TextView) findViewById(R.id.tv_confirm_price)).setText(
                getContext().getString(R.string.sub_confirm_price, price, monthly));
        TalkingDataTracker.onEventWithLabel(getContext(), "SubscribeConfirmShow", String.valueOf(entrance));
        show();
    }
    
    @Override
    public void onClick(View v)
    {
        // Dismissed first so the dialog closes whatever the listener does; any view other than
        // tv_confirm counts as cancel.
        dismiss();
        if (listener != null)
        {
            if (v.getId() == R.id.tv_confirm)
            {
                listener.onConfirm();
            }
            else
            {
                listener.onCancel();
            }
        }
    }
}
