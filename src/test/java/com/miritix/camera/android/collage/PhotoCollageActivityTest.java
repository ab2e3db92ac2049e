/*
 * Drives the photo-collage screen under Robolectric: picking a template, adding a border, saving,
 * confirming before cancel, and editing one cell. open passes the photos as a parcelable list and
 * waits until the confirm button has a listener before laying out. editsOneCell imports the
 * bundled filters first, then opens a cell's pop-up by a synthetic tap on the collage. Through
 * that pop-up it applies a filter, opens the store, replaces the cell's photo with a generated
 * 40x20 bitmap and rotates and flips it. Pixel checks on the red corner trace each transform.
 */
package com.miritix.camera.android.collage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.collage.view.SimpleCollageView;
import com.miritix.camera.android.collage.view.SingleBlockView;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.store.StoreActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H1-H3: two picked photos in a template with a border, one cell edited, saved as one JPEG; cancel asks first. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCollageActivityTest {

    /**
     * Uses two photos, one per cell of the two-photo templates.
     */
    private PhotoCollageActivity open() throws Exception {
        return open(photo("left"), photo("right"));
    }

    private PhotoCollageActivity open(PhotoSourceBean... photos) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageActivity.class)
                .putParcelableArrayListExtra("extra_collage_data", new ArrayList<PhotoSourceBean>(Arrays.asList(photos)));
        final PhotoCollageActivity activity = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().get();
        // The confirm button gets its listener only after the templates are ready, so waiting for
        // it avoids clicking a button that does nothing.
        await("templates listed", () -> activity.findViewById(R.id.edit_confirm).hasOnClickListeners());
        layout(activity);
        return activity;
    }

    @Test
    public void buildsAndSavesTheCollage() throws Exception {
        TestDevice.install(); // the media store the saved photo is listed in
        final PhotoCollageActivity activity = open();
        RecyclerView templets = activity.findViewById(R.id.templet_list);
        assertTrue(templets.getAdapter().getItemCount() > 1);
        // Position 1 picks a template other than the one first selected; the count check above
        // makes sure that row exists.
        templets.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(activity, R.id.collage_border);

        click(activity, R.id.edit_confirm);
        // peekNextStartedActivity leaves the intent in the queue, so repeated polling loses
        // nothing while the save runs.
        await("saved collage shown", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && BigPhotoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File[] saved = new File(StoragePaths.cameraPath).listFiles();
        assertEquals(1, saved.length);
        // The width check proves the saved file decodes as an image; decodeFile returns null for
        // an unreadable file, which would fail here.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
    }

    @Test
    public void cancelAsksBeforeLeaving() throws Exception {
        PhotoCollageActivity activity = open();
        // Clears earlier dialogs so getLatestDialog can only return the one the cancel click
        // opens.
        ShadowDialog.reset();
        click(activity, R.id.edit_cancel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The activity is still open: cancel only asks and does not finish by itself.
        assertFalse(activity.isFinishing());
    }

    /** A tap on the cell (down and up on the collage), which opens or closes its pop-up. */
    private static void tapCell(PhotoCollageActivity activity, SimpleCollageView collage, SingleBlockView cell) {
        // The cell's centre in the collage's coordinates, since the events are sent to the collage
        // and it routes them to the child under that point.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag or a long press.
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms lets the pop-up's show or hide run, and the layout measures the views the test
        // then reads.
        idle(400);
        layout(activity);
    }

    /**
     * Reads the cell's current bitmap; the checks compare this object by identity to detect a
     * re-render.
     */
    private static Bitmap shown(SingleBlockView cell) {
        return ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    /**
     * Thresholds instead of exact colours: a pixel counts as red when red is above 200 and blue
     * below 50, and the blue background fails both.
     */
    private static boolean red(SingleBlockView cell, int x, int y) {
        return Color.red(shown(cell).getPixel(x, y)) > 200 && Color.blue(shown(cell).getPixel(x, y)) < 50;
    }

    /** A photo given by its uri alone: native graphics decodes no file path here (see EditToolsTest.hairColour). */
    private static PhotoSourceBean uriPhoto(String name) throws Exception {
        PhotoSourceBean bean = photo(name);
        // With no path the cell must load the photo from its uri, which still names the test file.
        bean.setPath(null);
        return bean;
    }

    /** Job H2: the pop-up of a tapped cell: the bundled filter, the store for more, a photo from the gallery, rotate, flips. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsOneCell() throws Exception {
        // Clears stored resources and rebuilds the database, then waits for the filter import, so
        // the pop-up lists the bundled pack.
        ResourceImportTest.clearStorage();
        ResourceDatabase.clearAndRefresh();
        await("filters imported", () -> ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER));
        final PhotoCollageActivity activity = open(uriPhoto("left"), uriPhoto("right"));
        SimpleCollageView collage = activity.findViewById(R.id.simple_collage_view);
        // Child 0 is the first cell, which holds the "left" photo.
        final SingleBlockView cell = (SingleBlockView) collage.getChildAt(0);
        tapCell(activity, collage, cell);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_layout).getVisibility());

        // the bundled pack filter (row 1, after "original") is rendered into the cell
        final Bitmap photo = shown(cell);
        final RecyclerView filters = activity.findViewById(R.id.data_layout).findViewById(R.id.recylerview);
        // Rows appear only after layout, so each poll lays out again before counting; more than
        // one row means a filter exists after "original".
        await("filters listed", () -> { layout(activity); return filters.getChildCount() > 1; });
        filters.getChildAt(1).performClick();
        // Identity comparison: the filter puts a new bitmap into the cell.
        await("cell filtered", () -> shown(cell) != photo);
        click(activity, R.id.store);
        // Gives both the intent and the request code it was started with; the code is what routes
        // the result back.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActvity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(1002, store.requestCode);
        assertEquals(6, store.intent.getIntExtra(StoreActvity.EXTRA_ENTRANCE, 0));

        // a second tap closes the pop-up (and the filter's editor), a third opens it again
        tapCell(activity, collage, cell);
        assertEquals(View.GONE, activity.findViewById(R.id.edit_layout).getVisibility());
        tapCell(activity, collage, cell);

        // replace: the gallery picks one photo (40x20, red top-left corner) for the cell
        click(activity, R.id.gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The expected mode value the gallery is opened with; 0 is only the default for a missing
        // extra.
        assertEquals(31, pick.intent.getIntExtra("type_album_or_edit", 0));
        assertEquals(1001, pick.requestCode);
        PhotoSourceBean bean = uriPhoto("new");
        Bitmap picked = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        int[] corner = new int[100];
        Arrays.fill(corner, Color.RED);
        // Paints a 10x10 red block at (0,0) with a stride of 10, over a blue 40x20 bitmap.
        picked.setPixels(corner, 0, 10, 0, 0, 10, 10);
        // The bitmap is written as PNG to the path of the bean's file uri, the file the cell will
        // load.
        try (FileOutputStream out = new FileOutputStream(bean.getUri().getPath())) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the result as if the gallery returned it for this request, with the picked bean
        // under EXTRA_SUBJECT.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SUBJECT, bean));
        // A width of 40 can only come from the new photo, so it marks the replacement as done.
        await("new photo in the cell", () -> shown(cell).getWidth() == 40);
        assertTrue(red(cell, 2, 2));

        // rotate 90 clockwise: 20x40, corner top-right; flip H: top-left; flip V: bottom-left
        click(activity, R.id.rotate);
        // A 90-degree clockwise turn maps (x, y) to (19 - y, x) and swaps the size to 20x40, so
        // the red block moves to x 10..19, y 0..9.
        assertEquals(20, shown(cell).getWidth());
        // (17, 2) lies inside that block, at the top-right.
        assertTrue(red(cell, 17, 2));
        click(activity, R.id.filp_h);
        // The horizontal flip maps x to 19 - x, bringing the block back to x 0..9, y 0..9.
        assertTrue(red(cell, 2, 2));
        click(activity, R.id.filp_v);
        // The vertical flip maps y to 39 - y, moving the block to y 30..39, so (2, 37) is red.
        assertTrue(red(cell, 2, 37));
    }
}
