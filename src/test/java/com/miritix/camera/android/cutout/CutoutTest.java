/*
 * Tests the cut-out flow: importing bundled templates, picking one from the template grid, then
 * composing a cut-out photo on its background and saving. Before each test the resource store is
 * cleared and rebuilt until the cut-out templates are ready. pickFirstTemplate returns the intent
 * the template screen starts, and the test then builds the compose screen from that intent. The
 * compose screen gets a foreground through a simulated gallery result, and the save is complete
 * when the close dialog appears.
 */
package com.miritix.camera.android.cutout;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.cutout.dialog.CloseDialog;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I1-I3: pick a bundled cut-out template, put a cut-out photo on its background, save. */
@RunWith(RobolectricTestRunner.class)
public class CutoutTest {

    @Before
    public void importResources() throws Exception {
        ResourceImportTest.clearStorage();
        ResourceDatabase.clearAndRefresh();
        // The template screen reads from the database, so the test waits until the import has
        // finished.
        await("cut-out templates imported", () -> ResourceInitManager.getInstance().isResourceReady(ResourceType.CUTOUT_TEMPLATE));
    }

    /** The template grid of the first tab, with its covers, and the compose screen a cover opens. */
    private Intent pickFirstTemplate() throws Exception {
        final CutoutTemplateActivity templates = Robolectric.buildActivity(CutoutTemplateActivity.class).setup().get();
        // Runs at most once, because d is set to null after the body. It dismisses the latest
        // dialog only if it is showing.
        for (Dialog d = ShadowDialog.getLatestDialog(); d != null && d.isShowing(); d = null) {
            d.dismiss(); // the first-entry guide
        }
        await("templates listed", () -> {
            layout(templates);
            // The first RecyclerView found under the decor view is taken as the first tab's grid,
            // and it must have at least one laid-out child.
            List<RecyclerView> lists = lists(templates.getWindow().getDecorView(), new java.util.ArrayList<RecyclerView>());
            return !lists.isEmpty() && lists.get(0).getChildCount() > 0;
        });
        // Searched again after the wait, because the lambda's lists cannot be used outside it.
        RecyclerView grid = lists(templates.getWindow().getDecorView(), new java.util.ArrayList<RecyclerView>()).get(0);
        grid.getChildAt(0).findViewById(R.id.cutout_cover_img).performClick();
        Intent next = shadowOf(templates).getNextStartedActivity();
        assertEquals(CutoutCompoundActivity.class.getName(), next.getComponent().getClassName());
        // The compose intent carries the path of the template's background, which must already be
        // a file on disk.
        assertTrue(new File(next.getStringExtra("res_package_name")).isFile()); // the template's background
        return next;
    }

    @Test
    public void composesACutOutPhotoOnATemplateAndSavesIt() throws Exception {
        TestDevice.install(); // the media store the saved photo is listed in
        Intent compose = pickFirstTemplate();
        final CutoutCompoundActivity activity = Robolectric.buildActivity(CutoutCompoundActivity.class, compose).setup().get();
        // One second for the compose screen to load the background before it is laid out.
        idle(1000);
        layout(activity);

        activity.findViewById(R.id.choose_foreground).performClick();
        // Only the start of the gallery is checked; its result is faked below.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        File cut = new File(photo("cut").getPath());
        // The result uses RESULT_CUTOUT_CODE, not RESULT_OK, and carries the cut-out image path
        // under "cutout_path".
        shadowOf(activity).receiveResult(gallery, CutoutCompoundActivity.RESULT_CUTOUT_CODE,
                new Intent().putExtra("cutout_path", cut.getPath()));
        idle(500);

        // Clears older dialogs so only a dialog opened by the save can end the wait.
        ShadowDialog.reset();
        activity.findViewById(R.id.edit_save).performClick();
        // The save is taken as finished when the close dialog appears.
        await("saved", () -> ShadowDialog.getLatestDialog() instanceof CloseDialog);
        File[] saved = new File(StoragePaths.cameraPath).listFiles();
        // Exactly one file in the photo folder is the composed image.
        assertEquals(1, saved.length);
    }
}
