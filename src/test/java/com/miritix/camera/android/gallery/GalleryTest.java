/*
 * Exercises GalleryActivity, opened by type as the home tiles open it, on two photos in the DCIM
 * camera folder, together with the viewer and editor it hands off to. setUp pauses the
 * Choreographer, installs TestDevice, grants storage write, empties the camera folder and adds a
 * red 64x48 and a green 48x64 photo. open waits until the my-album grid holds three items: one
 * header and the two photos. For that reason tapPhoto maps photo index i to adapter position i+1.
 * Each test follows one path: viewing then editing, the hand-off for type 3, collage selection, or
 * sharing and deleting.
 */
package com.miritix.camera.android.gallery;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.collage.PhotoCollageActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D: the gallery (as the home tiles open it, by type) on photos in DCIM/Camera, and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private Application app;
    private File red;
    private File green;

    @Before
    public void setUp() throws Exception {
        // With the Choreographer paused, frames arrive only as the main looper is idled, which is
        // why the helpers idle for 50 ms.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // listFiles returns null if the folder does not exist yet, and the loop condition allows
        // for that.
        File[] left = new File(com.miritix.camera.android.config.StoragePaths.dcimCameraPath).listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete(); // the path is fixed at class load, so earlier tests' photos are here
        }
        // The two photos differ in colour and orientation, one 64x48 and one 48x64.
        red = TestDevice.addPhoto(app, "red.jpg", Color.RED, 64, 48);
        green = TestDevice.addPhoto(app, "green.jpg", Color.GREEN, 48, 64);
    }

    /** GalleryActivity as HomeFragment's tile starts it (startGalleryForResultActivity(type, 10002)). */
    private GalleryActivity open(int type) throws Exception {
        // Only type_album_or_edit is set, the one extra the gallery is driven by here.
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("type_album_or_edit", type);
        final GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // the pages come with the first frame; then one album group: its header and the two photos
        assertTrue(TestDevice.idleUntil(() -> {
            // The condition also needs a view holder at position 2, so the last photo is bound and
            // not merely counted.
            RecyclerView grid = grid(activity);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3
                    && grid.findViewHolderForAdapterPosition(2) != null;
        }));
        return activity;
    }

    /** The my-album page's grid. */
    private static RecyclerView grid(GalleryActivity activity) {
        // The first fragment is treated as the my-album page. This returns null until that
        // fragment has a view, so open can poll before the page exists.
        android.view.View page = activity.getSupportFragmentManager().getFragments().isEmpty() ? null
                : activity.getSupportFragmentManager().getFragments().get(0).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.rlv_bum_list);
    }

    private static void tapPhoto(GalleryActivity activity, int index) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the grid rebinds
        RecyclerView grid = grid(activity);
        // Position 1 + index skips the album header at position 0.
        grid.findViewHolderForAdapterPosition(1 + index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void theMyAlbumPageListsDcimCameraAndATapOpensTheViewerOnThatPhoto() throws Exception {
        GalleryActivity gallery = open(0);
        tapPhoto(gallery, 0);
        // A tap in type 0 opens the viewer, whose count starts at 1. Its edit button then starts
        // the editor with fuction_id 1.
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), viewer.getComponent().getClassName());

        BigPhotoActivity big = Robolectric.buildActivity(BigPhotoActivity.class, viewer).setup().get();
        String first = ((TextView) big.findViewById(R.id.tv_count)).getText().toString();
        assertTrue(first, first.startsWith("1/"));
        big.findViewById(R.id.rl_edit).performClick();
        Intent edit = shadowOf(big).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("fuction_id", -1));
    }

    @Test
    public void theBeautyTilesGalleryHandsThePickedPhotoToTheBeautyEditorAndItsCameraButtonOpensTheCamera() throws Exception {
        // In type 3 a tap goes straight to the editor with fuction_id 3 and the photo in res_bean.
        // The camera button starts HomeActivity with the same id.
        GalleryActivity gallery = open(3);
        tapPhoto(gallery, 1);
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("fuction_id", -1));
        PhotoSourceBean picked = edit.getParcelableExtra("res_bean");
        assertTrue(picked.getPath().endsWith(".jpg"));

        gallery.findViewById(R.id.iv_gall_cra).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(3, camera.getIntExtra("fuction_id", -1));
    }

    @Test
    public void theCollageGalleryCollectsPhotosAndStartsTheCollageWithThem() throws Exception {
        // In type 30 taps collect photos instead of opening them. collage_number shows how many
        // are collected and collage_start launches the collage.
        GalleryActivity gallery = open(30);
        tapPhoto(gallery, 0);
        tapPhoto(gallery, 1);
        assertEquals("2", ((TextView) gallery.findViewById(R.id.collage_number)).getText().toString());
        gallery.findViewById(R.id.collage_start).performClick();
        Intent collage = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoCollageActivity.class.getName(), collage.getComponent().getClassName());
    }

    @Test
    public void selectedPhotosAreSharedOrDeletedWithTheirMediaStoreRows() throws Exception {
        GalleryActivity gallery = open(0);
        // iv_gall_more turns on selection so the next tap selects. It is pressed again before the
        // delete round.
        gallery.findViewById(R.id.iv_gall_more).performClick();
        tapPhoto(gallery, 0);
        gallery.findViewById(R.id.iv_gall_share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        gallery.findViewById(R.id.iv_gall_more).performClick();
        tapPhoto(gallery, 1);
        gallery.findViewById(R.id.iv_gall_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The delete dialog appears only after a frame, so the looper is idled before confirming.
        // The grid then drops to the header plus one photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        final RecyclerView grid = grid(gallery);
        assertTrue(TestDevice.idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        // One of the two files must be gone and the MediaStore must hold one image row, so
        // deleting removes both the file and its row.
        assertFalse(red.exists() && green.exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }
}
