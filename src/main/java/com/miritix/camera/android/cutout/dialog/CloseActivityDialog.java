/*
 * Dialog that the back key and outside taps cannot close. The home button only dismisses it. The
 * close button dismisses it and finishes CutoutActivity through ActivityStack, only if that
 * activity is found there.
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
import com.miritix.camera.android.cutout.ui.CutoutActivity;

public class CloseActivityDialog extends Dialog implements View.OnClickListener {
    Activity activity;

    public CloseActivityDialog(Context context) {
        super(context, R.style.gigGuideTheme);
        // Requires an Activity context; the cast fails for any other Context.
        activity = (Activity) context;
        View layout = LayoutInflater.from(getContext()).
                inflate(R.layout.cutout_activity_close_dialog, null);
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindButtons(layout);
    }

    private void bindButtons(View view) {
        View homeTv = view.findViewById(R.id.home_tv);
        TextView closeTv = view.findViewById(R.id.close_tv);

        homeTv.setOnClickListener(this);
        closeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Despite its id, the home button performs no navigation here; it just closes the dialog.
        if (view.getId() == R.id.home_tv) {
            dismiss();
        } else if (view.getId() == R.id.close_tv) {
            dismiss();
            // This local variable shadows the activity field and refers to the found
            // CutoutActivity, not the dialog's owner.
            Activity activity = ActivityStack.getInstance().findActivity(CutoutActivity.class);
            if (activity != null) {
                ActivityStack.getInstance().finishActivity(CutoutActivity.class);
            }
        }
    }
}
