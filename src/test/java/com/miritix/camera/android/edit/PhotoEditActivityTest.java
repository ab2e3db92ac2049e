/*
 * Drives PhotoEditActivity under Robolectric with the helpers statically imported from
 * EditorDriver, opening it each time on a photo the test creates. The tests check which function
 * tab is checked, the promo icon's two-stage tap, and undo, redo, compare, confirm and cancel
 * around one mosaic stroke. They also cover the exit guard dialog and saving to the camera folder.
 * tabChecked reads tab state through the tab views' tags, and openMosaicAndStroke is the shared
 * setup that leaves one unconfirmed stroke for the undo and cancel tests.
 */
package com.miritix.camera.android.edit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.mosaic.view.MosaicImageView;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.ui.CheckableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E5 and the promo icon: the photo editor's shell, on a photo the test makes. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    /**
     * Looks up the tab whose FunctionItem tag carries functionId and returns its icon's checked
     * state. Every child of tabView_layout must carry a FunctionItem tag, or the cast throws. When
     * no tab matches it throws AssertionError instead of returning false, so a wrong id fails
     * loudly rather than reading as an unchecked tab.
     */
    private static boolean tabChecked(PhotoEditActivity activity, int functionId) {
        ViewGroup tabs = activity.findViewById(R.id.tabView_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (((com.miritix.camera.android.edit.base.EditFunctionRegistry.FunctionItem) tab.getTag()).getFunctionId() == functionId) {
                return ((CheckableImageView) tab.findViewById(R.id.icon)).isChecked();
            }
        }
        throw new AssertionError("no tab " + functionId);
    }

    @Test
    public void opensAPickedPhotoAtTheAskedTabAndSwitchesTabs() throws Exception {
        // editIntent asks for function 2 at open. The width of 64 here and the height of 48 in the
        // shared test both expect the bitmap that photo() writes, so they show that the picked
        // file was decoded.
        PhotoEditActivity activity = openEditor(editIntent(photo("picked"), 2));

        assertEquals(64, shownPhoto(activity).getWidth());
        assertTrue(tabChecked(activity, 2));

        // Tapping another tab moves the check, which leaves only one tab checked at a time.
        tap(activity, 3);
        assertTrue(tabChecked(activity, 3));
        assertFalse(tabChecked(activity, 2));

        tap(activity, 3); // the selected tab again: back to the default function
        assertFalse(tabChecked(activity, 3));
    }

    @Test
    public void opensASharedPhoto() throws Exception {
        PhotoSourceBean bean = photo("shared");
        // Mimics another app's share: ACTION_SEND with only the bean's URI in EXTRA_STREAM and no
        // edit extras, so the editor has to load the photo from the stream URI alone.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, bean.getUri());

        PhotoEditActivity activity = openEditor(share);

        // The editor must not finish itself on a share intent, and the height then confirms that
        // the shared image is the one shown.
        assertFalse(activity.isFinishing());
        assertEquals(48, shownPhoto(activity).getHeight());
    }

    /** The promo icon over the default function: close slides it away, a tap brings it back, the next opens its feature's gallery. */
    @Test
    public void thePromoIconOpensTheGalleryOfTheFeatureItShows() throws Exception {
        PhotoEditActivity activity = openEditor(editIntent(photo("promo"), 1));
        shadowOf(activity).clearNextStartedActivities(); // the app's own start opened its splash screen
        // Closing the promo clears the spanned flag. The next tap on rl_flow only sets the flag
        // again and starts nothing, and only a tap made while the flag is set opens the gallery.
        activity.findViewById(R.id.edit_wallpaper_close).performClick();
        assertFalse(AppPrefs.isEditWallpaperSpanned());
        View promo = activity.findViewById(R.id.rl_flow);
        promo.performClick();
        assertTrue(AppPrefs.isEditWallpaperSpanned());
        assertNull(shadowOf(activity).getNextStartedActivity());

        promo.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Reads adIconRes from function 1's controller by reflection, because the expected gallery
        // type depends on which promo art is showing: 36 for gif_art, 35 for any other.
        SparseArray<EditFunctionRegistry.FunctionEntry> tools = ReflectionHelpers.getField(activity, "functionEntries");
        boolean art = (Integer) ReflectionHelpers.getField(tools.get(1).getController(), "adIconRes") == R.mipmap.gif_art;
        assertEquals(art ? 36 : 35, gallery.getIntExtra("type_album_or_edit", 0));
    }

    /** Mosaic (adjust tab) as the tool: a stroke, undo, redo, compare, confirm, then the exit guard. */
    @Test
    public void undoRedoCompareConfirmAndTheExitGuard() throws Exception {
        PhotoEditActivity activity = openEditor(editIntent(photo("undo"), 2));
        // Keeps the pre-edit bitmap so later steps can compare object identity with assertNotSame
        // and assertSame.
        Bitmap original = shownPhoto(activity);
        openMosaicAndStroke(activity);
        View undo = activity.findViewById(R.id.edit_undo), redo = activity.findViewById(R.id.edit_redo),
                confirm = activity.findViewById(R.id.edit_confirm);
        // After one stroke, undo is enabled and redo is not.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undoing the only stroke leaves nothing to confirm, so confirm is disabled along with
        // undo.
        click(activity, R.id.edit_undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        assertFalse(confirm.isEnabled());

        click(activity, R.id.edit_redo);
        assertTrue(undo.isEnabled());
        assertTrue(confirm.isEnabled());

        // press sends raw touch events rather than a click. While compare is held down, confirm is
        // disabled; on release it is enabled again.
        press(activity.findViewById(R.id.edit_compare), MotionEvent.ACTION_DOWN);
        assertFalse(confirm.isEnabled());
        press(activity.findViewById(R.id.edit_compare), MotionEvent.ACTION_UP);
        assertTrue(confirm.isEnabled());

        // Confirming replaces the shown bitmap with a new object, and that edit is what makes exit
        // show a guard below.
        click(activity, R.id.edit_confirm);
        assertNotSame(original, shownPhoto(activity));

        // Clears recorded dialogs so that getLatestDialog can only return one opened by this exit.
        ShadowDialog.reset();
        click(activity, R.id.edit_exit);
        Dialog guard = ShadowDialog.getLatestDialog();
        assertTrue(guard != null && guard.isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) guard).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity finishes only after posted work runs, so the looper is idled before the
        // check.
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelDropsTheStrokeAndExitNeedsNoGuard() throws Exception {
        PhotoEditActivity activity = openEditor(editIntent(photo("cancel"), 2));
        Bitmap original = shownPhoto(activity);
        openMosaicAndStroke(activity);

        // Cancel drops the stroke and brings back the very same bitmap object, so exit sees no
        // edit and finishes without any dialog.
        click(activity, R.id.edit_cancel);
        assertSame(original, shownPhoto(activity));
        ShadowDialog.reset();
        click(activity, R.id.edit_exit);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesAJpegWithExifIntoDcimCameraAndShowsIt() throws Exception {
        // TestDevice is installed before the editor opens, and the folder to check comes from
        // StoragePaths.cameraPath.
        TestDevice.install();
        final PhotoEditActivity activity = openEditor(editIntent(photo("save"), 2));
        final File dir = new File(StoragePaths.cameraPath);

        click(activity, R.id.edit_save);
        // Saving is asynchronous, so this polls until BigPhotoActivity is next. peek leaves the
        // intent queued for the viewer that is built from it below.
        await("saved photo shown", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && BigPhotoActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // Exactly one matching jpg is expected, so the folder must hold no earlier saves with this
        // prefix.
        File[] saved = dir.listFiles((d, name) -> name.startsWith("AplusCamera_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        ExifInterface exif = new ExifInterface(saved[0].getAbsolutePath());
        // The saved EXIF carries the Make tag, the source width of 64 and normal orientation.
        assertEquals("AplusCameraChina", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("64", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // the viewer that opens lists the camera folder, and the saved photo is in it
        final BigPhotoActivity viewer = Robolectric.buildActivity(BigPhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await("viewer listed", () -> ((ViewPager) viewer.findViewById(R.id.vp_big)).getAdapter() != null);
        ArrayList<PhotoSourceBean> photos = ReflectionHelpers.getField(viewer, "photos"); // an ad page may follow it
        assertEquals(saved[0].getAbsolutePath(), photos.get(0).getPath());
    }

    /** Adjust tab, mosaic tool, first mosaic shape, one stroke. */
    static MosaicImageView openMosaicAndStroke(PhotoEditActivity activity) throws Exception {
        // Tapping id 33 must open the mosaic tool. The bar name is checked first, so a wrong id
        // fails here rather than at the stroke.
        tap(activity, 33);
        assertEquals(activity.getString(R.string.edit_mosaic), barName(activity));
        RecyclerView types = activity.findViewById(R.id.mosaic_list);
        types.getChildAt(0).findViewById(R.id.mosaic_type_icon).performClick();
        // Idling and then laying out let the mosaic canvas be added and measured before it is
        // searched for and stroked.
        idle(100);
        layout(activity);
        ViewGroup content = activity.findViewById(R.id.contentView_container);
        MosaicImageView canvas = null;
        // Scans contentView_container for a MosaicImageView and keeps the last one found. If there
        // is none, canvas stays null and stroke receives null.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MosaicImageView) {
                canvas = (MosaicImageView) content.getChildAt(i);
            }
        }
        stroke(canvas);
        idle(100);
        return canvas;
    }
}
