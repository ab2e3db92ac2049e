/*
 * Runs the camera page's beauty, filter and sticker panels end to end. Each test opens the camera
 * through openCamera, taps panel rows with tapRow, and inspects the preview, the renderer and the
 * face engine by reflection. setUp empties resource storage, installs the test device, marks the
 * subscribe pop-up as used and points StoreApi at a fresh store server, which tearDown stops. The
 * helpers idle, tapCameraTile and camera come from CameraTest.
 */
package com.miritix.camera.android.shoot;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.renderer.CameraRenderer;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.shoot.widget.FilterControlView;
import com.miritix.camera.android.shoot.widget.PasterListView;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.faceunity.FURenderer;
import com.miritix.camera.faceunity.effect.EffectParam;
import com.miritix.camera.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.miritix.camera.android.shoot.CameraTest.camera;
import static com.miritix.camera.android.shoot.CameraTest.idle;
import static com.miritix.camera.android.shoot.CameraTest.tapCameraTile;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs B10, B11, B12, B15: the camera page's beauty, filter and sticker panels as the home's camera
 * tile opens them, with the bundled packs imported and the store server's lists. GL draws nothing
 * here, so where the GL thread would take up a new filter at the next frame the test runs the
 * renderer's queue itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraEffectsTest {
    private Application app;
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // With frames paused, frame callbacks run only as the looper clock is advanced.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Emptying storage before each test makes openCamera import the bundled packs afresh.
        ResourceImportTest.clearStorage();
        TestDevice.install();
        PrefsUtil.putInt(app, "sub_count", 1); // the subscribe pop-up already shown
        server = new StoreServer(0);
        StoreApi.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Launcher → home (first start: the user allows the permissions it asks for, and the bundled
     * packs are imported) → camera tile; returns once the packs are in and the camera device is open.
     */
    private HomeActivity openCamera() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        idle(100);
        // Reads whatever permissions home asked for on first start and grants exactly those, so
        // the test follows the app's own list.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros and PERMISSION_GRANTED is 0, so every requested
        // permission is reported as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Waits until both filter and AR sticker imports report ready, since the panel tests read
        // the imported rows.
        assertTrue(TestDevice.idleUntil(() -> ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER)
                && ResourceInitManager.getInstance().isResourceReady(ResourceType.AR_STICKER)));
        return tapCameraTile(activity);
    }

    /** Lays the list out on a 720 x 1280 screen and taps the view {@code id} of the row at {@code position}. */
    private static void tapRow(RecyclerView list, int position, int id) {
        // Sized like the screen so the row at the given position gets a view holder; a row outside
        // the laid-out area would have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        // 100 ms lets the work posted by the click run before the test reads its effects.
        idle(100);
    }

    @Test
    public void aBeautyLevelIsStoredAndGivenToTheFaceEngineAsLevelTimesAFifth() throws Exception {
        HomeActivity activity = openCamera();
        FURenderer engine = ((CustomPreview) activity.findViewById(R.id.custom_preview)).getFURenderer();
        activity.findViewById(R.id.camera_beauty_iv).performClick();
        idle(500);
        View panel = activity.findViewById(R.id.beauty_control_layout);
        RecyclerView faces = panel.findViewById(R.id.face_recycler);
        RecyclerView levels = panel.findViewById(R.id.beauty_level_recycer);

        // Level 5 is stored as 5 and reaches the engine as 5 / 5 = 1.0 in skinLevel.
        tapRow(levels, 5, R.id.level_layout); // skin is selected first
        assertEquals(5, PrefsUtil.getInt(app, "beauty_face_skin", -1));
        assertEquals(1.0f, (float) ReflectionHelpers.getField(engine, "skinLevel"), 1e-6f);

        tapRow(faces, 2, R.id.face_control_layout); // face lift
        // Level 1 on face lift gives 1 / 5 = 0.2; skin keeps 5, and enlarge reads 2, showing the
        // lift tap didn't touch it.
        tapRow(levels, 1, R.id.level_layout);
        assertEquals(1, PrefsUtil.getInt(app, "beauty_face_lift", -1));
        assertEquals(0.2f, (float) ReflectionHelpers.getField(engine, "faceLiftLevel"), 1e-6f);
        assertEquals(5, PrefsUtil.getInt(app, "beauty_face_skin", -1));
        assertEquals(2, PrefsUtil.getInt(app, "beauty_face_enlarge", 2));
    }

    @Test
    public void aPickedFilterGoesIntoThePreviewsFilterGroupBeforeTheFaceEffects() throws Exception {
        HomeActivity activity = openCamera();
        CustomPreview preview = activity.findViewById(R.id.custom_preview);
        activity.findViewById(R.id.camera_filter_iv).performClick();
        idle(500);
        FilterControlView panel = activity.findViewById(R.id.filter_control_layout);
        // Row 0 of the panel's local list is the original, row 1 the bundled beauty1.
        RecyclerView local = panel.findViewById(R.id.data_layout).findViewById(R.id.recylerview);

        tapRow(local, 1, R.id.content_layout); // beauty1, the bundled pack
        assertEquals("com.filter.plugins.beauty1", panel.getFilterParams());

        // what the GL thread does at the next frame
        CameraRenderer renderer = ReflectionHelpers.getField(preview, "renderer");
        // mRunOnDraw holds the work queued for the next draw; running it through the static runAll
        // applies the pending filter change now.
        LinkedList<Runnable> queue = ReflectionHelpers.getField(renderer, "mRunOnDraw");
        ReflectionHelpers.callStaticMethod(CameraRenderer.class, "runAll",
                ReflectionHelpers.ClassParameter.from(LinkedList.class, queue));
        List<GPUImageFilter> passes = ((GPUImageFilterGroup) ReflectionHelpers.getField(renderer, "mFilter")).getFilters();
        // After the change the group has four passes: the panel's filter at index 2 and the
        // preview's face filter last at index 3, so the picked filter runs before the face
        // effects.
        assertEquals(4, passes.size());
        assertSame(panel.mFilter, passes.get(2));
        assertSame(ReflectionHelpers.getField(preview, "fuFilter"), passes.get(3));
    }

    @Test
    public void aPickedStickerGoesToTheFaceEngineAndTheRecentListAndTheStoreTileOpensTheStickerStore() throws Exception {
        HomeActivity activity = openCamera();
        FURenderer engine = ((CustomPreview) activity.findViewById(R.id.custom_preview)).getFURenderer();
        activity.findViewById(R.id.camera_paster_iv).performClick();
        View panel = activity.findViewById(R.id.paster_control_layout);
        // Tab 1 is the downloaded list, which fills in later, so the test waits until it has
        // items.
        final List<PasterListView> tabs = ReflectionHelpers.getField(panel, "pasterListViews");
        assertTrue(TestDevice.idleUntil(() -> tabs.size() > 1 && tabs.get(1).getAdapter().getItemCount() > 0));
        idle(500);
        RecyclerView downloaded = tabs.get(1).findViewById(R.id.ar_list_recycler);

        // Row 1 is used because row 0 is the go-store tile.
        tapRow(downloaded, 1, R.id.paster_item_layout); // heart1, the bundled sticker
        // The sticker reaches the engine as pendingEffect with the heart1 .bundle path, and the
        // pick is recorded in the ar_sticker_recent preferences.
        EffectParam effect = ReflectionHelpers.getField(engine, "pendingEffect");
        assertTrue(effect.getPath().endsWith("com.miritix.camera.android.arsticker.heart1.bundle"));
        assertTrue(new File(effect.getPath()).isFile());
        assertTrue(app.getSharedPreferences("ar_sticker_recent", 0).getString("pref_ar_recent_sticker_key", "")
                .contains("com.miritix.camera.android.arsticker.heart1"));

        tapRow(downloaded, 0, R.id.paster_item_layout); // the "go store" tile
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActvity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(10005, store.requestCode);
        assertEquals(4, store.intent.getIntExtra(StoreActvity.EXTRA_ENTRANCE, -1));
    }

    @Test
    public void anUnpaidUserWithAVipFilterIsSentToSubscribeInsteadOfShooting() throws Exception {
        HomeActivity activity = openCamera();
        // a VIP filter downloaded earlier (e.g. while subscribed); the billing stand-in answers unpaid
        File pack = new File(ResourceAssets.filterDir, "com.filter.plugins.fresh2.zip");
        pack.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/files/com.filter.plugins.fresh2.zip").toPath(), pack.toPath());
        FilterItem vip = new FilterItem("com.filter.plugins.fresh2", "fresh2", StoragePaths.modeBack, 9, false, false, ResourceType.FILTER);
        vip.setVip(true);
        vip.setDownloaded(true);
        vip.setLocalPath(pack.getPath());
        ResourceDatabase.getInstance(app).getFilterDao().insert(vip);

        activity.findViewById(R.id.camera_filter_iv).performClick();
        idle(500);
        FilterControlView panel = activity.findViewById(R.id.filter_control_layout);
        RecyclerView local = panel.findViewById(R.id.data_layout).findViewById(R.id.recylerview);
        tapRow(local, 2, R.id.content_layout); // original, beauty1, fresh2
        assertEquals("com.filter.plugins.fresh2", panel.getFilterParams());

        // Pressing record with a VIP filter selected must start the subscribe screen; 400 ms lets
        // that happen, and isTakingPicture stays false.
        activity.findViewById(R.id.record_btn).performClick();
        idle(400);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("extra_entrance", -1));
        // The true default means this passes only when extra_is_use_two_resource is actually sent
        // as false.
        assertFalse(next.getBooleanExtra("extra_is_use_two_resource", true));
        assertFalse(camera(activity).isTakingPicture());
    }
}
