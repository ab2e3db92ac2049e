/*
 * Drives the live wallpaper flow. It covers the source dialog's two launchers, WallpaperActivity
 * listing the imported live effects and passing the chosen one to the system picker, and
 * WallpaperSaveActivity recording and saving a clip. It also covers GPUVideoEncoderFilter stopping
 * before any frame and GlWallpaperService taking up a change broadcast. Tests that need effects
 * call importResources first; it clears storage and the resource database and waits for live
 * filters to be ready. openWithEffect opens the screen from the home edit entrance and clicks the
 * effect at adapter position 1. Later assertions read that effect back as the adapter's selected
 * item.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.filter.core.GPUImageLiveFilter;
import com.miritix.camera.android.filter.core.GPUVideoEncoderFilter;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.livewallpaper.adapter.WallpaperListAdapter;
import com.miritix.camera.android.livewallpaper.service.GlWallpaperService;
import com.miritix.camera.android.livewallpaper.view.ChooseWallpaperDialog;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.concurrent.CountDownLatch;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs K1-K4: choose the wallpaper's photo, pick a live effect and set it, the service taking up a change, the video of it. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    private static void importResources() throws Exception {
        ResourceImportTest.clearStorage();
        ResourceDatabase.clearAndRefresh();
        // Later steps read effects from the database, so they wait for the ready flag, not merely
        // for clearAndRefresh to return.
        await("live filters imported", () -> ResourceInitManager.getInstance().isResourceReady(ResourceType.LIVEFILTER));
    }

    @Test
    public void theSourceDialogOpensTheCameraOrTheAlbum() {
        // A plain Activity hosts the dialog, so what it starts can be read from the host's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseWallpaperDialog dialog = new ChooseWallpaperDialog(home);
        dialog.show();
        // camera_filter must start HomeActivity for result 10002 with fuction_id 32.
        dialog.findViewById(R.id.camera_filter).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(32, camera.intent.getIntExtra("fuction_id", 0));
        assertEquals(10002, camera.requestCode);

        // The dialog is shown again before the album button is clicked.
        dialog.show();
        dialog.findViewById(R.id.edit_filter).performClick();
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), album.intent.getComponent().getClassName());
    }

    /** The wallpaper screen on a photo from the home's edit entrance, with the first live effect picked. */
    private static WallpaperActivity openWithEffect(PhotoSourceBean photo) throws Exception {
        importResources();
        // The photo goes in res_bean, and ENTRACE_HOME_EDIT marks the home edit entrance.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .putExtra("res_bean", photo).putExtra("extra_entrance", WallpaperActivity.ENTRACE_HOME_EDIT);
        final WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        await("effects listed", () -> {
            // layout runs inside the poll so the RecyclerView creates children. More than one
            // child is needed because position 1 is the one clicked.
            layout(activity);
            RecyclerView list = activity.findViewById(R.id.wallpaper_recyclerview);
            return list.getAdapter() != null && list.getChildCount() > 1;
        });
        RecyclerView list = activity.findViewById(R.id.wallpaper_recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Gives the click's posted work 400 ms to apply the effect.
        idle(400);
        return activity;
    }

    @Test
    public void aPickedEffectIsSetThroughTheSystemPicker() throws Exception {
        WallpaperActivity activity = openWithEffect(photo("wall"));
        // With an effect picked, the alpha controls become visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alpha_layout).getVisibility());

        // Set starts the system live wallpaper chooser for result 1 with GlWallpaperService as its
        // component, and the chosen package is stored in AppPrefs.
        activity.findViewById(R.id.set_wallpaper).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        ComponentName service = picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(GlWallpaperService.class.getName(), service.getClassName());
        assertEquals(1, picker.requestCode);
        String chosen = AppPrefs.getLiveWallpaperPackage();
        assertTrue(chosen, chosen.startsWith("com.filter.plugins.livefilter."));
    }

    @Test
    public void aCancelledPickerOpensNoSaveScreen() throws Exception {
        WallpaperActivity activity = openWithEffect(photo("wall"));
        activity.findViewById(R.id.set_wallpaper).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Returns RESULT_CANCELED from the picker, then drains every activity started within 600
        // ms and checks that none is the save screen.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle(600);
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(WallpaperSaveActivity.class.getName(), next.intent.getComponent().getClassName());
        }
    }

    /**
     * K4. GL draws nothing here, so the test plays GPUVideoEncoderFilter's GL thread: once recording
     * has started it writes the clip where the encoder writes it and signals the stop the encoder
     * would signal after its last frame.
     */
    @Test
    public void afterTheWallpaperIsSetItsVideoIsRecordedAndSavedToTheCameraFolder() throws Exception {
        PhotoSourceBean photo = photo("wall");
        WallpaperActivity activity = openWithEffect(photo);
        ((SeekBar) activity.findViewById(R.id.wallper_wallper_speed)).setProgress(30);
        ((SeekBar) activity.findViewById(R.id.wallper_alpha_seekbar)).setProgress(60);
        activity.findViewById(R.id.set_wallpaper).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK from the picker leads, within 600 ms, to the save screen being started for
        // result 2.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        idle(600);

        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperSaveActivity.class.getName(), save.intent.getComponent().getClassName());
        assertEquals(2, save.requestCode);
        // The save intent must carry the selected effect's package and zip path, speed 30 as given
        // and alpha 0.6f. Alpha is therefore the seek bar progress of 60 divided by 100, while
        // speed passes through unchanged.
        RecyclerView list = activity.findViewById(R.id.wallpaper_recyclerview);
        LiveFilterBean effect = ((WallpaperListAdapter) list.getAdapter()).getSelectedItem();
        assertEquals(effect.getPackageName(), save.intent.getStringExtra(WallpaperSaveActivity.PACKAGE_NAME));
        assertEquals(effect.getLocalPath(), save.intent.getStringExtra(WallpaperSaveActivity.ZIP_PATH));
        assertEquals(30, save.intent.getIntExtra(WallpaperSaveActivity.SPEED_PROGRESS, 0));
        assertEquals(0.6f, save.intent.getFloatExtra(WallpaperSaveActivity.WALL_ALPHA, 0), 0.001f);
        assertEquals(photo.getPath(), EditIntentHelper.getPhotoSourceBean(save.intent).getPath());

        final WallpaperSaveActivity saver = Robolectric.buildActivity(WallpaperSaveActivity.class, save.intent).setup().get();
        // Polls until the save screen has set its videoEncoderFilter, since the steps below read
        // it.
        await("filter set", () -> ReflectionHelpers.getField(saver, "videoEncoderFilter") != null);
        saver.findViewById(R.id.save_video_iv).performClick(); // before the clip exists: saved when it ends
        // After 1.5 s the encoder's mOutputFile must be set. Five bytes written to it become the
        // expected length of the saved file.
        idle(1500);
        GPUVideoEncoderFilter encoder = ReflectionHelpers.getField(saver, "videoEncoderFilter");
        File clip = ReflectionHelpers.getField(encoder, "mOutputFile");
        assertTrue("recording started after 1.5 s", clip != null);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        ((CountDownLatch) ReflectionHelpers.getField(encoder, "mStopped")).countDown();
        File camera = new File(StoragePaths.dcimCameraPath);
        // Saved names are SampleApp__wallpager_ followed by an 8-digit group, an underscore, a
        // 6-digit group and .mp4.
        FilenameFilter video = (dir, name) -> name.matches("SampleApp__wallpager_\\d{8}_\\d{6}\\.mp4");
        // The save is held back: no clip by 4.9 s, then exactly one by 5.1 s, holding the five
        // bytes written above.
        idle(4900);
        assertTrue("no clip before 5 s", camera.list(video) == null || camera.list(video).length == 0);
        idle(200);
        File[] saved = camera.listFiles(video);
        assertEquals(1, saved.length);
        assertEquals(5, saved[0].length());
        // The saved file must also be sent to the media scanner under its file URI.
        boolean scanned = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && Uri.fromFile(saved[0]).equals(sent.getData());
        }
        assertTrue(scanned);

        // to_home_iv leads back to HomeActivity.
        saver.findViewById(R.id.to_home_iv).performClick();
        Intent home = shadowOf(saver).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** K4. A recording stopped before any frame was drawn has no clip: the stop answers at once, with none. */
    @Test
    public void aRecordingStoppedBeforeAnyFrameGivesNoClipAtOnce() {
        // A fresh encoder has drawn no frame. videoRecord returns null, and a second call returns
        // null in under a second, so the stop does not wait for a frame that never comes.
        GPUVideoEncoderFilter encoder = new GPUVideoEncoderFilter();
        assertNull(encoder.videoRecord());
        long start = System.currentTimeMillis();
        assertNull(encoder.videoRecord());
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void theServiceAppliesAChangedBundledEffectAndAnswers() throws Exception {
        importResources();
        LiveFilterBean effect = null; // the bundled one, from assets/liveFilter
        // Keeps the last row whose local path ends with Snow.zip. effect stays null if no row
        // matches, and getPackageName below would then throw.
        for (LiveFilterBean row : ResourceDatabase.getInstance(RuntimeEnvironment.getApplication()).getLiveFilterDao().getAll()) {
            effect = row.getLocalPath() != null && row.getLocalPath().endsWith("Snow.zip") ? row : effect;
        }
        // The engine is created by hand and given its surface holder before the broadcast, so it
        // is running to receive it.
        GlWallpaperService service = Robolectric.buildService(GlWallpaperService.class).create().get();
        GlWallpaperService.WallpaperEngine engine = (GlWallpaperService.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        Application app = RuntimeEnvironment.getApplication();

        GlWallpaperService.sendWallPaperChangeBrocast(app, effect.getPackageName());
        // Within 200 ms the engine must switch currentFilter to a GPUImageLiveFilter.
        idle(200);
        assertTrue(ReflectionHelpers.getField(engine, "currentFilter") instanceof GPUImageLiveFilter);

        // The service must also answer with an ACTION_WALLPAPER_CHANGE_SUCCESS broadcast.
        boolean answered = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            answered |= WallpaperActivity.ACTION_WALLPAPER_CHANGE_SUCCESS.equals(sent.getAction());
        }
        assertTrue(answered);
    }
}
