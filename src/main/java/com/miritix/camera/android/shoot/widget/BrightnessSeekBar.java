/*
 * Seek bar with a value label that follows the thumb. It finds its SeekBar and label among
 * children inflated from XML. It updates and repositions the label on each progress change and on
 * each layout change, then forwards events to an optional listener. The label shows minValue plus
 * progress.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.util.ViewRectUtil;

public class BrightnessSeekBar extends LinearLayout {

    private SeekBar seekBar;

    private TextView valueText;

    private SeekBar.OnSeekBarChangeListener changeListener;

    /**
     * Offset added to progress for display only; the bar itself still counts from 0 to its max.
     */
    private int minValue = 0;

    public BrightnessSeekBar(Context context) {
        super(context);
    }

    public BrightnessSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The constructors inflate nothing, so the children must come from XML with these ids, and
        // the setters below need this method to have run.
        seekBar = findViewById(R.id.brightness_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateValueLabel(progress);

                if(changeListener!=null){
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(changeListener!=null){
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(changeListener!=null){
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        valueText = findViewById(R.id.progress);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(changed) {
            // The label position depends on view widths, which are known only after layout.
            updateValueLabel(seekBar.getProgress());
        }
    }

    private void updateValueLabel(int progress) {

        RectF seekRect = ViewRectUtil.getViewRect(seekBar);
        RectF layoutRect = ViewRectUtil.getViewRect(BrightnessSeekBar.this);

        // The usable track is the bar width minus both paddings: a width of 300, paddings of 20
        // and 20, max 100 and progress 50 give 130.
        float thumbProgress = progress * (seekRect.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / seekBar.getMax();
        float thumbCenter = seekBar.getPaddingLeft() + thumbProgress;

        float width = StaticLayout.getDesiredWidth(String.valueOf(minValue + progress), valueText.getPaint());

        valueText.setText(String.valueOf(minValue + progress));
        LayoutParams params = (LayoutParams) valueText.getLayoutParams();
        // Centres the text on the thumb, shifted by the bar's offset inside this layout: thumb
        // centre 150, text width 20 and a 10 px offset give a margin of 150.
        params.leftMargin = Math.round(thumbCenter - width/2 + seekRect.left - layoutRect.left);
        valueText.setLayoutParams(params);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setMinValue(int value) {
        // Affects the label only from its next update, on a progress or layout change.
        minValue = value;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
    }
}
