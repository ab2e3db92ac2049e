/*
 * Shows a confirmation dialog for a deletion and reports a confirm to whichever OnDeleteListener
 * was set; cancel only closes the dialog. The fragment does no deleting of its own.
 */
package com.miritix.camera.android.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;

/**
 * Asks before deleting; "delete" hands the deletion to the OnDeleteListener.
 */
public class DeleteDialogFragment extends DialogFragment {

    public interface OnDeleteListener {
        void delete();
    }

    /**
     * Held only in memory and not saved in the arguments. After the fragment is recreated it is
     * null, and confirm then only closes the dialog.
     */
    private OnDeleteListener deleteListener;

    public static DeleteDialogFragment newInstance() {
        return new DeleteDialogFragment();
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_delete_dialog, container, false);
        view.findViewById(R.id.delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With no listener set, confirm
                // behaves like cancel.
                dismiss();
                if (deleteListener != null) {
                    deleteListener.delete();
                }
            }
        });
        return view;
    }
}
