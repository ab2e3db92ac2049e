/*
 * Confirmation dialog about leaving the compound cutout screen; the back key and outside taps
 * cannot close it, so only its two buttons do. "Yes" dismisses it and finishes
 * CutoutCompoundActivity through the app's ActivityStack if that activity is present; "no" only
 * dismisses.
 */
package com.miritix.camera.android.cutout.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;

public class BackDialog extends Dialog implements View.OnClickListener {

    Activity activity;
    public BackDialog(Context context) {
        super(context, R.style.gigGuideTheme);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;
        View layout = LayoutInflater.from(getContext()).
                inflate(R.layout.cutout_back_dialog, null);
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindButtons(layout);
    }

    private void bindButtons(View view) {
        View backYes = view.findViewById(R.id.back_yes);
        TextView no = view.findViewById(R.id.back_no);

        backYes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_yes) {
            this.dismiss();
            // The lookup guards the finish call, so nothing is finished when the compound activity
            // is not on the stack.
            Activity cutout = ActivityStack.getInstance().findActivity(CutoutCompoundActivity.class);
            if (cutout != null) {
                ActivityStack.getInstance().finishActivity(CutoutCompoundActivity.class);
            }
        } else if (view.getId() == R.id.back_no) {
            this.dismiss();
        }
    }
}
