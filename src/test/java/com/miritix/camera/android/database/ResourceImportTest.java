/*
 * Resets the resource store and runs the bundled import, then checks three things: a registered
 * listener heard every resource type reported ready, every type's ready flag is set, and each
 * table holds its bundled rows with files on disk. Its static helpers dropInstance and
 * clearStorage are also used by the other tests to start from an empty state. They close and clear
 * the database singleton before the resource root is deleted.
 */
package com.miritix.camera.android.database;

import android.os.Looper;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job U2/U3: reset and import the bundled packs; every table is filled and every type reported ready. */
@RunWith(RobolectricTestRunner.class)
public class ResourceImportTest {

    /** Closes and drops the database singleton, so the next getInstance opens the file anew. */
    public static void dropInstance() throws Exception {
        // The singleton lives in a private static field, so it is read and cleared by reflection;
        // get and set on a null target reach the static field.
        Field field = ResourceDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        ResourceDatabase old = (ResourceDatabase) field.get(null);
        if (old != null) {
            old.close();
        }
        // Left null, the next getInstance builds a new database rather than handing back the one
        // just closed.
        field.set(null, null);
    }

    /** Each test starts without resource files or database. */
    public static void clearStorage() throws Exception {
        // The database goes first, so no open instance outlives the files deleted next.
        dropInstance();
        FileUtil.deleteFile(ResourceAssets.rootDir);
    }

    @Before
    public void setUp() throws Exception {
        clearStorage();
    }

    @Test
    public void importFillsEveryTableAndReportsEveryTypeReady() throws Exception {
        // Collects each type whose listener hears ready=true; a type reported more than once is
        // kept once.
        final Set<ResourceType> told = new HashSet<>();
        for (ResourceType type : ResourceType.values()) {
            ResourceInitManager.getInstance().register(type, new DataStateListener() {
                @Override
                public void onDataStateChanged(ResourceType type, boolean ready) {
                    if (ready) told.add(type);
                }
            });
        }
        // Right after the wipe the filter type must not be ready, so any later ready state comes
        // from this import.
        assertFalse(ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER));

        ResourceDatabase.clearAndRefresh();

        // The loop gives up after 30 s, and the asserts below then report what was still missing.
        long end = System.currentTimeMillis() + 30000;
        // each sync tells its listeners before it sets its prefs flag: wait for both
        while ((told.size() < ResourceType.values().length || !Arrays.stream(ResourceType.values())
                .allMatch(ResourceInitManager.getInstance()::isResourceReady)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Idling the main looper runs callbacks posted to it while the import works, so
            // listeners get called between sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(new HashSet<>(Arrays.asList(ResourceType.values())), told);
        for (ResourceType type : ResourceType.values()) {
            assertTrue(type.name(), ResourceInitManager.getInstance().isResourceReady(type));
        }

        ResourceDatabase db = ResourceDatabase.getInstance(CameraApp.getApplication());
        // The stored local path must point at a real file, not just be a string in the row.
        assertTrue(new File(db.getFilterDao().findByPackageName("com.filter.plugins.beauty1").getLocalPath()).isFile());
        assertEquals(8, FilterDatabase.getAllFilters().size());
        for (String sticker : new String[]{"facedeco", "chest", "maleabs", "femaleabs"}) {
            assertTrue(sticker, new File(db.getStickerDao()
                    .findByPackageName("com.miritix.camera.android.sticker." + sticker).getLocalPath()).isFile());
        }
        assertTrue(new File(db.getArStickerDao().findByPackageName("com.miritix.camera.android.arsticker.heart1").getLocalPath()).isFile());
        assertTrue(new File(db.getLiveFilterDao().findByPackageName("com.filter.plugins.livefilter.snow").getLocalPath()).isFile());
        assertEquals("com.miritix.camera.android.cutout.scene1",
                db.getCutoutTemplateDao().loadByTypes(StringListConverter.fromIntArray(new int[]{1})).get(0).getPackageName());
        assertTrue(new File(db.getTextTempletDao().loadByType(ResourceType.TEXT_TEMPLET).get(0).getLocalPath()).isFile());
        FontItem font = db.getTypefaceDao().loadByType(ResourceType.TEXT_TYPEFACE).get(0);
        // Checks both that the typeface row names the bundled font file and that the file exists.
        assertTrue(font.getLocalPath().endsWith("wowsers.ttf") && new File(font.getLocalPath()).isFile());
    }
}
