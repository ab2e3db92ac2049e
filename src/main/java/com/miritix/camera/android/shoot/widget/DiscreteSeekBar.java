/*
 * A LinearLayout that pairs a SeekBar with a text label showing progress plus minValue, and moves
 * the label to follow the thumb. Children are found in onFinishInflate, so the view must come from
 * XML containing both ids. The inner listener repositions the label and forwards each event to the
 * optional outside listener.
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

public class DiscreteSeekBar extends LinearLayout {

    private SeekBar seekBar;
    private TextView progressText;
    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * Added only to the displayed number; the SeekBar itself still runs from 0 to its max.
     */
    private int minValue = 0;// seekbar最小值


    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscreteSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 改变text位置
                updateLabel(progress);
                if (changeListener != null) {
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        progressText = (TextView) findViewById(R.id.progress);
    }


    /**
     * 当整个布局的大小确定时,更新seekbar当前值的位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Placement depends on laid-out rectangles, so it is redone once real sizes exist.
            updateLabel(seekBar.getProgress());
        }
    }

    /**
     * 更新进度文字及其位置
     */
    private void updateLabel(int progress) {

        RectF seekBarRect = ViewRectUtil.getViewRect(seekBar);
        RectF rootRect = ViewRectUtil.getViewRect(this);

        // 改变leftMargin
        float seekBarWidth = seekBarRect.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int max = seekBar.getMax();
        // The thumb's x is the left padding plus the track width scaled by progress/max. For
        // example, padding 20, track 400 and progress 25 of 100 give 120. max is expected to be
        // above zero.
        float offsetX = seekBar.getPaddingLeft() + 1.0f * seekBarWidth * progress / max;

        float width = StaticLayout.getDesiredWidth(String.valueOf(progress + minValue), progressText.getPaint());
        // Centres the label on the thumb by subtracting half the text width, then shifts from
        // seekbar coordinates into this layout's by the difference of their left edges.
        float centerX = offsetX - width / 2.0f + seekBarRect.left - rootRect.left;

        progressText.setText(String.valueOf(progress + minValue));
        LayoutParams lp = (LayoutParams) progressText.getLayoutParams();
        // Assumes the label carries this layout's LinearLayout params; the left margin is what
        // moves it.
        lp.leftMargin = Math.round(centerX);
        progressText.setLayoutParams(lp);

    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setMinValue(int minValue) {
        // Takes effect on the next label update; the text shown now is not refreshed here.
        this.minValue = minValue;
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
