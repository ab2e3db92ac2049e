package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.livefilter.CutoutBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.livewallpaper.service.GlWallpaperService;
import com.miritix.camera.android.livewallpaper.view.ChooseWallpaperDialog;
import com.miritix.camera.android.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs K1-K3: choose the wallpaper's photo, pick a live effect and set it, the service taking up a change. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    private static void importResources() throws Exception {
        ResourceImportTest.clearStorage();
        ResourceDatabase.clearAndRefresh();
        await("live filters imported", () -> ResourceInitManager.getInstance().isResourceReady(ResourceType.LIVEFILTER));
    }

    @Test
    public void theSourceDialogOpensTheCameraOrTheAlbum() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseWallpaperDialog dialog = new ChooseWallpaperDialog(home);
        dialog.show();
        dialog.findViewById(R.id.camera_filter).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(32, camera.intent.getIntExtra("fuction_id", 0));
        assertEquals(10002, camera.requestCode);

        dialog.show();
        dialog.findViewById(R.id.edit_filter).performClick();
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), album.intent.getComponent().getClassName());
    }

    @Test
    public void aPickedEffectIsSetThroughTheSystemPicker() throws Exception {
        importResources();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .putExtra("res_bean", photo("wall")).putExtra("extra_entrance", WallpaperActivity.ENTRACE_HOME_EDIT);
        final WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        await("effects listed", () -> {
            layout(activity);
            RecyclerView list = activity.findViewById(R.id.wallpaper_recyclerview);
            return list.getAdapter() != null && list.getChildCount() > 1;
        });
        RecyclerView list = activity.findViewById(R.id.wallpaper_recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alpha_layout).getVisibility());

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
    public void theServiceAppliesAChangedEffectAndAnswers() throws Exception {
        importResources();
        CutoutBean effect = ResourceDatabase.getInstance(RuntimeEnvironment.getApplication()).getCutoutDao().getAll().get(1);
        GlWallpaperService service = Robolectric.buildService(GlWallpaperService.class).create().get();
        GlWallpaperService.WallpaperEngine engine = (GlWallpaperService.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        Application app = RuntimeEnvironment.getApplication();

        GlWallpaperService.sendWallPaperChangeBrocast(app, effect.getPackageName());
        idle(200);

        boolean answered = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            answered |= WallpaperActivity.ACTION_WALLPAPER_CHANGE_SUCCESS.equals(sent.getAction());
        }
        assertTrue(answered);
    }
}
