package com.miritix.camera.android.collage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.R;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H1, H3: two picked photos in a template with a border, saved as one JPEG; cancel asks first. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCollageActivityTest {

    private PhotoCollageActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageActivity.class)
                .putParcelableArrayListExtra("extra_collage_data",
                        new ArrayList<PhotoSourceBean>(Arrays.asList(photo("left"), photo("right"))));
        final PhotoCollageActivity activity = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().get();
        await("templates listed", () -> activity.findViewById(R.id.edit_confirm).hasOnClickListeners());
        layout(activity);
        return activity;
    }

    @Test
    public void buildsAndSavesTheCollage() throws Exception {
        final PhotoCollageActivity activity = open();
        RecyclerView templets = activity.findViewById(R.id.templet_list);
        assertTrue(templets.getAdapter().getItemCount() > 1);
        templets.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(activity, R.id.collage_border);

        click(activity, R.id.edit_confirm);
        await("saved collage shown", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && BigPhotoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File[] saved = new File(StoragePaths.cameraPath).listFiles();
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
    }

    @Test
    public void cancelAsksBeforeLeaving() throws Exception {
        PhotoCollageActivity activity = open();
        ShadowDialog.reset();
        click(activity, R.id.edit_cancel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
