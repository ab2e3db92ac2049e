/*
 * Stacks a centred white number label above a SeekBar and keeps the label equal to the bar's
 * progress plus minValue. Every progress change from the bar refreshes the label first and is then
 * passed unchanged to the outside listener. setMinValue and setProgress also refresh the label
 * directly. Because getProgress and the listener both give raw progress, a caller wanting the
 * shown value must add minValue itself.
 */
package com.miritix.camera.android.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar with its value shown above it; the value shown is progress + minValue (e.g. -50..50
 * for max 100 and minValue -50), while getProgress() stays 0..max.
 */
public class NumberSeekBar extends LinearLayout {
    private final TextView numberView;
    private final SeekBar seekBar;
    /**
     * Offset for display only: the bar's own range stays 0..max.
     */
    private int minValue;
    private SeekBar.OnSeekBarChangeListener listener;

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberView = new TextView(context);
        numberView.setGravity(Gravity.CENTER_HORIZONTAL);
        numberView.setTextColor(Color.WHITE);
        addView(numberView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The inner SeekBar's listener is fixed here. The outside listener is stored separately,
        // so setOnSeekbarChangeListener never removes the label update.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showNumber();
                // The forwarded event still carries the inner SeekBar and its raw progress, not
                // the shifted value.
                if (listener != null) listener.onProgressChanged(bar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(bar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(bar);
            }
        });
        // Shows the initial value, 0 + minValue, before any change arrives.
        showNumber();
    }

    private void showNumber() {
        numberView.setText(String.valueOf(seekBar.getProgress() + minValue));
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        showNumber();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Also refreshes the label directly, so it stays right even when the SeekBar sends no
        // change callback.
        showNumber();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state on to the inner bar, because disabling the layout alone would leave the
        // bar draggable.
        seekBar.setEnabled(enabled);
    }
}
