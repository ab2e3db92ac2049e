/*
 * Dialog that cannot be cancelled, offering two exits. The home button finishes
 * CutoutTemplateActivity and CutoutCompoundActivity on ActivityStack, each only if present. The
 * close button opens BigPhotoActivity from the activity that owns the dialog.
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
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.gallery.BigPhotoActivity;

public class CloseDialog extends Dialog implements View.OnClickListener {
    Activity activity;

    public CloseDialog(Context context) {
        super(context, R.style.gigGuideTheme);
        // Kept so the close button can start BigPhotoActivity from the owning activity; the cast
        // requires an Activity context.
        activity = (Activity) context;
        View layout = LayoutInflater.from(getContext()).
                inflate(R.layout.cutout_close_dialog, null);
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
        if (view.getId() == R.id.home_tv) {

            this.dismiss();

            // Both activities are looked up before either is finished, and each check is
            // independent, so one missing activity does not stop the other being finished.
            Activity cutoutTemplateActivity = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
            Activity cutoutCompoundActivity = ActivityStack.getInstance().findActivity(CutoutCompoundActivity.class);

            if (cutoutTemplateActivity != null) {
                ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
            }

            if (cutoutCompoundActivity != null) {
                ActivityStack.getInstance().finishActivity(CutoutCompoundActivity.class);
            }

        } else if (view.getId() == R.id.close_tv) {
            this.dismiss();
            // Started from the stored owner activity, not from the dialog's context, after the
            // dialog is dismissed.
            BigPhotoActivity.startBigAct(activity);
        }
    }
}
