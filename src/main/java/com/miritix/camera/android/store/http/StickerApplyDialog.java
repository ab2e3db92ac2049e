/*
 * Offers two ways to apply a store filter: HomeActivity for the camera or GalleryActivity for an
 * album photo, each given the chosen package name and category. Each call to show(packageName,
 * category) sets the title and both buttons again and then displays the dialog. setCloseOnApply
 * decides whether a choice also dismisses it.
 */
package com.miritix.camera.android.store.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miritix.camera.R;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;

/** Asks where a store filter is applied: in the camera or on an album photo. */
public class StickerApplyDialog extends AlertDialog {
    private final Activity activity;
    /**
     * False unless setCloseOnApply(true) was called. It is read when a button is clicked, so it
     * can still be changed after show.
     */
    private boolean closeOnApply;

    public StickerApplyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** When set, the dialog is dismissed once a choice is made. */
    public void setCloseOnApply(boolean closeOnApply) {
        this.closeOnApply = closeOnApply;
    }

    public void show(final String packageName, final FilterCategory category) {
        setTitle(R.string.store_apply_filter_title);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.store_apply_with_camera), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.startActivity(activity, -1, packageName, category);
                if (closeOnApply) dismiss();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.store_apply_with_album), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the id of ResourceType.FILTER as the resource type, whatever the package
                // name is.
                GalleryActivity.startGalleryActivity(activity, 5, ResourceType.FILTER.getId(), packageName, category);
                if (closeOnApply) dismiss();
            }
        });
        show();
    }
}
