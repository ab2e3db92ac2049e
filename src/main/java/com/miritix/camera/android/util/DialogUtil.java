/*
 * Builds and shows a ProgressDialog with the shared loading text and the given cancel rules,
 * returning it so the caller can dismiss it.
 */
package com.miritix.camera.android.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.miritix.camera.R;

/**
 * The app's waiting dialog.
 */
public class DialogUtil {

    /** Shows and returns a spinning progress dialog. */
    public static ProgressDialog showProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getText(R.string.shared_loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Returned already showing, and the caller is responsible for dismissing it.
        dialog.show();
        return dialog;
    }
}
