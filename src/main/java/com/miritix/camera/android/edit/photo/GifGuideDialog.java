/*
 * Shows a guide dialog with an animated GIF, a title, a body text and a single button that
 * dismisses it. The constructor inflates the layout and binds the views so that update can fill
 * them at any later point. Back cancels the dialog, but a touch outside it does not.
 */
package com.miritix.camera.android.edit.photo;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;

import pl.droidsonroids.gif.GifImageView;

public class GifGuideDialog extends Dialog implements View.OnClickListener {
    private final Context context;

    public GifGuideDialog(@NonNull Context context) {
        super(context, R.style.gigGuideTheme);
        this.context = context;
        initView();
    }

    private GifImageView gifView;
    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.gif_guide_dialog, null);
        gifView = (GifImageView) view.findViewById(R.id.guide_imgview);
        titleView = (TextView) view.findViewById(R.id.guide_title);
        contentView = (TextView) view.findViewById(R.id.guide_content);
        buttonView = (TextView) view.findViewById(R.id.guide_button);
        buttonView.setOnClickListener(this);
        this.setContentView(view);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }


    /**
     * Each view is null-checked, so a layout lacking one of the ids just leaves that part unset
     * instead of failing.
     */
    public void update(int resid, String title, String content, String button) {
        if (gifView != null) {
            gifView.setImageResource(resid);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        if (contentView != null) {
            contentView.setText(content);
        }
        if (buttonView != null) {
            buttonView.setText(button);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the guide button gets this listener, and a click on it closes the dialog.
        if (v.getId() == R.id.guide_button) {
            this.dismiss();
        }
    }
}
