package com.miritix.camera.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.stickerparse.StoreItem;

/**
 * The promotion slot of the home page; an item applied from it goes to the apply listener.
 */
public class HomeAdView extends FrameLayout {

    public interface OnApplyClickListener {
        void onApplyClick(StoreItem item);
    }

    private BaseActivity activity;
    private OnApplyClickListener onApplyClickListener;

    public HomeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setOnApplyClickListener(OnApplyClickListener onApplyClickListener) {
        this.onApplyClickListener = onApplyClickListener;
    }
}
