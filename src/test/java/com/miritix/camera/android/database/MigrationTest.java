/*
 * Builds a current database holding one filter row and one store row, then uses raw SQLite to drop
 * tb_cutout and set the version back to 4, so reopening it must run the 4 to 5 migration. After
 * the singleton is dropped and reopened, the test checks that both rows survived, that the cutout
 * table accepts a row and returns it, and that the file reports version 5.
 */
package com.miritix.camera.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.cutout.CutoutTemplate;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Job U1: a version 4 database (no tb_cutout yet) is migrated to version 5 and keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void migrationFrom4To5KeepsRows() throws Exception {
        // Starts with no database and no resource files, so the only rows are the two inserted
        // below.
        ResourceImportTest.clearStorage();
        FileUtil.prepareFile(ResourceAssets.rootDir, true);
        // A version 5 database with rows, turned back into version 4: migration 4->5 only adds tb_cutout.
        ResourceDatabase db = ResourceDatabase.getInstance(CameraApp.getApplication());
        db.getFilterDao().insert(new FilterItem("com.filter.plugins.film1", "film1", StoragePaths.modeFront, 6, false, false, ResourceType.FILTER));
        // The store row goes in by plain SQL with its name and package bound as parameters, and
        // constants fill every other listed column.
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO tb_store (name, package_name, size, is_banner, is_hot, is_new, install, type, lock, need_pay, order_index, page_index) VALUES (?, ?, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0)",
                new Object[]{"cat2", "com.miritix.camera.android.arsticker.cat2"});
        // The singleton is closed before a separate connection edits the same file.
        db.close();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(ResourceDatabase.databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        // With tb_cutout gone and the version at 4, the file looks like one made before that table
        // existed.
        raw.execSQL("DROP TABLE tb_cutout");
        raw.setVersion(4);
        raw.close();

        // Clearing the singleton makes the next getInstance open the edited file and run its
        // upgrade, instead of returning the closed instance.
        ResourceImportTest.dropInstance();
        db = ResourceDatabase.getInstance(CameraApp.getApplication());
        assertEquals("film1", db.getFilterDao().findByPackageName("com.filter.plugins.film1").getName());
        Cursor cursor = db.query("SELECT package_name FROM tb_store", null);
        cursor.moveToFirst();
        assertEquals("com.miritix.camera.android.arsticker.cat2", cursor.getString(0));
        cursor.close();
        db.getCutoutTemplateDao().insertAll(Collections.singletonList(new CutoutTemplate("scene", "com.miritix.camera.android.cutout.scene1",
                ResourceType.CUTOUT_TEMPLATE, 1, false, false, false, 1)));
        // Reading the new row back through the DAO shows the migrated tb_cutout has the columns
        // the entity needs.
        assertEquals(1, db.getCutoutTemplateDao().loadByTypes(StringListConverter.fromIntArray(new int[]{1})).size());
        assertEquals(5, db.getOpenHelper().getReadableDatabase().getVersion());
    }
}
