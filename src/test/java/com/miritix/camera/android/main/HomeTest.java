/*
 * Drives the home screen as the launcher opens it, against a local store server. It covers the
 * feed and banner it loads, the OpenGL ES check, the subscribe pop-up and permission flow, and the
 * tile navigation. It also covers VIP and free feed items, filters applied in the store, swipe
 * blocking and the re-import of bundled packs. setUp pauses Choreographer frames, installs the
 * test device and points StoreApi at a fresh server, which tearDown stops. Tests move time forward
 * through launch, step and TestDevice.idleUntil, and lay the window out at 720 x 1280 before
 * looking up feed rows.
 */
package com.miritix.camera.android.main;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker.ArStickerDao;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.faceunity.FURenderer;
import com.miritix.camera.faceunity.effect.EffectParam;
import org.robolectric.util.ReflectionHelpers;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import java.io.File;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.fragment.HomeFragment;
import com.miritix.camera.android.setting.dialog.CountryDialog;
import com.miritix.camera.android.shoot.widget.FilterControlView;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.http.StickerApplyDialog;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A2-A11: the launcher opens home; its feed, banner, tiles, permissions, pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Storage, camera and audio in this order; the grant-result arrays passed to
     * onRequestPermissionsResult index into it, so reordering it changes which permission a test
     * denies.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private Application app;
    /**
     * Created fresh for each test in setUp and stopped in tearDown, so no server outlives its
     * test.
     */
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Pausing the Choreographer ties frame callbacks to the looper's clock instead of running
        // them at once, so each test decides when frames happen.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        // The base URL is read back from the server and handed to StoreApi, so the app's requests
        // reach whatever port this server bound.
        server = new StoreServer(0);
        StoreApi.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the launcher starts it; the subscribe pop-up already used up unless asked for. */
    private HomeActivity launch(boolean subscribePopUp) {
        // Storing sub_count as 1 makes the subscribe pop-up count as already shown, so home goes
        // straight to its permission request; with true the prefs are left alone and the pop-up
        // appears first.
        if (!subscribePopUp) {
            PrefsUtil.putInt(app, "sub_count", 1);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry is HomeActivity, so these tests start the same
        // screen a user's tap on the icon would.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // frames follow the clock: the window attaches and the pager makes its pages on the first one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return activity;
    }

    /**
     * Advances the main looper 20 ms so work posted by a click, such as a dialog's dismiss
     * handling or a finish, gets to run.
     */
    private static void step() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /**
     * Returns the first HomeFragment among the activity's support fragments, or null when none is
     * attached yet.
     */
    private static HomeFragment home(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    /**
     * Measures and lays out the whole window at exactly 720 x 1280 so the feed binds its rows;
     * findViewHolderForAdapterPosition returns null for rows that were never laid out.
     */
    private static void layout(HomeActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The feed: its featured item in the header (position 0), then the other items. */
    @Test
    public void theLauncherOpensHomeWithTheServersFeedAndBanner() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        final HomeActivity activity = launch(false);
        // Home is page 0 of the main pager and the camera is page 1.
        assertEquals(0, activity.mVpMain.getCurrentItem());
        final RecyclerView feed = activity.findViewById(R.id.rlv_hot);
        final LinearLayout bannerPoints = activity.findViewById(R.id.ll_point);
        // Keeps advancing time until the server's feed gives three adapter items (the featured
        // header at position 0 plus two more), the banner has one point and the country list has
        // arrived.
        assertTrue(TestDevice.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3
                && bannerPoints.getChildCount() == 1 && AppPrefs.getCountryList() != null));
        assertTrue(AppPrefs.getCountryList().contains("US"));
    }

    @Test
    public void withoutOpenGlEs2OnlyTheNotSupportedDialogShowsAndClosesTheApp() {
        // 0x10000 is OpenGL ES 1.0 in the packed major/minor form, below the 2.0 the test name
        // requires.
        TestDevice.setGlEsVersion(0x10000);
        PrefsUtil.putInt(app, "sub_count", 1);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // A null pager shows that the home UI was never built once the check failed.
        assertNull(activity.mVpMain);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.not_supported), shadowOf(dialog).getMessage().toString());
        // The dialog's negative button closes the app; step lets the posted finish run before the
        // check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        step();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSubscribePopUpComesFirstThenTheDeniedStorageGetsTheRationaleDialog() throws Exception {
        HomeActivity activity = launch(true);
        HomeFragment home = home(activity);
        // While the subscribe pop-up shows, no permission request has been made; the request waits
        // until the pop-up is dismissed.
        assertTrue(home.getSubscribeDialog().isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        home.getSubscribeDialog().dismiss();
        step();
        assertEquals(10004, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Marking storage as needing a rationale and then denying only storage (index 0 of ALL)
        // picks the rationale-dialog path even though camera and audio are granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(10004, ALL, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.home_check_app_per), shadowOf(rationale).getMessage().toString());
        // Refusing in the rationale dialog finishes the activity.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        step();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCameraTileOpensTheCameraPageAndBackReturnsHome() {
        shadowOf(app).grantPermissions(ALL);
        HomeActivity activity = launch(false);
        // The camera tile pages the main pager to 1 and the home_page view pages it back to 0,
        // both inside this activity.
        activity.findViewById(R.id.iv_home_camera).performClick();
        assertEquals(1, activity.mVpMain.getCurrentItem());
        activity.findViewById(R.id.home_page).performClick();
        assertEquals(0, activity.mVpMain.getCurrentItem());
    }

    @Test
    public void aGalleryTileOpensTheGalleryInItsModeAndTheReturnAfterASaveShowsTheCountryDialog() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        HomeActivity activity = launch(false);
        // Waits for the country list before the gallery round trip, so it is already loaded when
        // the return is handled.
        assertTrue(TestDevice.idleUntil(() -> AppPrefs.getCountryList() != null));
        activity.findViewById(R.id.rl_beauty).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The beauty tile opens the gallery with type_album_or_edit set to 3; the -1 default makes
        // a missing extra fail the check.
        assertEquals(3, gallery.getIntExtra("type_album_or_edit", -1));

        // The static saving flag set before the result arrives makes this return count as one
        // after a save, which is what brings up the CountryDialog.
        StoragePaths.saving = true; // the editor saved a photo
        shadowOf(activity).receiveResult(gallery, android.app.Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountryDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVipFeedItemSendsAnUnpaidUserToSubscribe() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        HomeActivity activity = launch(false);
        final RecyclerView feed = activity.findViewById(R.id.rlv_hot);
        assertTrue(TestDevice.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3));
        layout(activity);
        // Position 2 is the VIP item of the server's feed; its vip_mask shows because the user
        // hasn't paid.
        RecyclerView.ViewHolder vipItem = feed.findViewHolderForAdapterPosition(2);
        assertEquals(View.VISIBLE, vipItem.itemView.findViewById(R.id.vip_mask).getVisibility());
        vipItem.itemView.findViewById(R.id.icon).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        // The 0 default means the check fails if extra_entrance is missing instead of set to 11.
        assertEquals(11, next.getIntExtra("extra_entrance", 0));
    }

    @Test
    public void aFreeFeedStickerDownloadsOnItsFirstTapAndTheNextOpensTheCameraWithIt() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        HomeActivity activity = launch(false);
        final RecyclerView feed = activity.findViewById(R.id.rlv_hot);
        assertTrue(TestDevice.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3));
        layout(activity);
        // Position 1 is the free cat2 sticker; its first tap starts a download, which is complete
        // once the AR sticker table has a row for its package name.
        final View cat2 = feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon);
        cat2.performClick();
        final ArStickerDao stickers = ResourceDatabase.getInstance(app).getArStickerDao();
        String pack = "com.miritix.camera.android.arsticker.cat2";
        assertTrue(TestDevice.idleUntil(() -> stickers.findByPackageName(pack) != null));
        // Lays out again so the row is rebound in its downloaded state before the second tap.
        layout(activity);

        feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        // The second tap moves the pager to the camera page and hands the sticker to the face
        // engine.
        assertTrue(TestDevice.idleUntil(() -> activity.mVpMain.getCurrentItem() == 1));
        final FURenderer engine = ((CustomPreview) activity.findViewById(R.id.custom_preview)).getFURenderer();
        // pendingEffect is read by reflection and becomes non-null once the engine has been given
        // the effect; its path must end in the cat2 .bundle and name a real file.
        assertTrue(TestDevice.idleUntil(() -> ReflectionHelpers.getField(engine, "pendingEffect") != null));
        EffectParam effect = ReflectionHelpers.getField(engine, "pendingEffect");
        assertTrue(effect.getPath().endsWith(pack + ".bundle") && new File(effect.getPath()).isFile());
    }

    @Test
    public void aFilterAppliedInTheStoreHomeOpenedAsksWhereAndCameraOpensTheFilterPanelWithIt() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        HomeActivity activity = launch(false);
        // The effect tile starts the store for a result.
        activity.findViewById(R.id.rl_effect).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActvity.class.getName(), store.intent.getComponent().getClassName());
        String pack = "com.filter.plugins.beauty1";
        // the bundled filters are imported in the background at the start; the camera reads them
        assertTrue(TestDevice.idleUntil(() -> ResourceDatabase.getInstance(app).getFilterDao().findByPackageName(pack) != null));
        // The store reports an applied filter by returning RESULT_OK with res_package_name; home
        // answers with a StickerApplyDialog asking where to use it.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("res_package_name", pack));
        assertTrue(ShadowDialog.getLatestDialog() instanceof StickerApplyDialog);

        // Clears earlier starts so the next intent read is the one sent by the dialog's positive
        // button.
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
        Intent camera = shadowOf(app).getNextStartedActivity();
        // That intent is built into a second HomeActivity, which must open on page 1 with the
        // filter panel visible and beauty1 as its filter.
        HomeActivity cameraPage = Robolectric.buildActivity(HomeActivity.class, camera).setup().get();
        assertTrue(TestDevice.idleUntil(() -> cameraPage.mVpMain.getCurrentItem() == 1
                && cameraPage.findViewById(R.id.filter_control_layout) != null
                && cameraPage.findViewById(R.id.filter_control_layout).getVisibility() == View.VISIBLE
                && pack.equals(((FilterControlView) cameraPage.findViewById(R.id.filter_control_layout)).getFilterParams())));
    }

    @Test
    public void withoutCameraAndAudioASwipeFromHomeStaysHome() {
        // Only storage is granted, so camera and audio stay denied.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = launch(false);
        layout(activity);
        long t = android.os.SystemClock.uptimeMillis();
        // A right-to-left drag at y 600: down at x 600, then moves 50 px apart from 550 to 100,
        // timed t + 600 - x / 2, so x 550 is at t+325 and x 100 at t+550.
        activity.mVpMain.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600, 600, 0));
        for (int x = 550; x >= 100; x -= 50) {
            activity.mVpMain.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600 - x / 2, android.view.MotionEvent.ACTION_MOVE, x, 600, 0));
        }
        activity.mVpMain.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
        step();
        // Without camera and audio the swipe doesn't move the pager, which stays on page 0.
        assertEquals(0, activity.mVpMain.getCurrentItem());
    }

    @Test
    public void eachStartWithStorageGrantedResetsAndImportsTheBundledPacksAgain() throws Exception {
        // Starts from empty storage so the filter import has real copying to do.
        ResourceImportTest.clearStorage();
        shadowOf(app).grantPermissions(ALL);
        // A one-element array lets the listener lambda add to it; the listener adds one for each
        // ready report on FILTER.
        final int[] imports = {0};
        final ResourceInitManager packs = ResourceInitManager.getInstance();
        packs.register(ResourceType.FILTER, (type, ready) -> imports[0] += ready ? 1 : 0);
        PrefsUtil.putInt(app, "sub_count", 1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Waits for at least one ready report and for the manager to mark filters as ready.
        assertTrue(TestDevice.idleUntil(() -> imports[0] > 0 && packs.isResourceReady(ResourceType.FILTER)));

        // Takes the count before the restart, so only a new ready report after it can pass the
        // next wait.
        final int before = imports[0];
        home.pause().stop().restart().start().resume(); // back from another screen
        assertTrue(TestDevice.idleUntil(() -> imports[0] > before && packs.isResourceReady(ResourceType.FILTER)));
        // The imported beauty1 row's local path must name a real file after the second import.
        assertTrue(new File(ResourceDatabase.getInstance(app).getFilterDao()
                .findByPackageName("com.filter.plugins.beauty1").getLocalPath()).isFile());
    }
}
