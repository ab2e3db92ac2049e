package com.miritix.camera.android.gallery;

import android.app.Dialog;
import android.content.Context;

import com.miritix.camera.R;

/**
 * A spinner with "deleting" shown while files are deleted; it can't be cancelled.
 */
public class DeleteProgressDialog extends Dialog {

    public DeleteProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.gallery_delete_progress);
        setCancelable(false);
    }
}
