/*
 * Room database holding the metadata rows for filters, stickers, live filters, text templates,
 * typefaces, store items and cutouts. Its file sits inside ResourceAssets.rootDir, so it lives and
 * is deleted together with the resource files. getInstance lazily opens one shared instance and
 * upgrades older files through the four migrations in order. clearAndRefresh closes that instance,
 * deletes the whole root and then asks ResourceAssets to start re-importing resources. After a
 * reset, the next getInstance builds a new file directly at the current version.
 */
package com.miritix.camera.android.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.miritix.camera.android.database.cutout.CutoutTemplate;
import com.miritix.camera.android.database.cutout.CutoutTemplateDao;
import com.miritix.camera.android.database.filter.FilterDao;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.database.text.TextTempletDao;
import com.miritix.camera.android.database.text.TempletBean;
import com.miritix.camera.android.database.text.TypefaceDao;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.category.CategoryDao;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.livefilter.LiveFilterDao;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.sticker.ArStickerDao;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.sticker2.StickerConverter;
import com.miritix.camera.android.database.sticker2.StickerDao;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.database.stickerparse.StoreDao;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.util.ThreadUtil;
import com.miritix.camera.android.util.FileUtil;

/**
 * Bumping version or changing any entity needs a matching Migration in addMigrations. Room checks
 * the migrated schema against these entities when it opens and throws on a missing path or a
 * mismatch.
 */
@Database(entities = {
        FilterItem.class, MaterialInfo.class, ArStickerBean.class, FilterCategory.class,
        LiveFilterBean.class, FontItem.class, TempletBean.class, StoreItem.class, CutoutTemplate.class}, version = 5)
@TypeConverters({StickerConverter.class, StringListConverter.class, EnumConverter.class})
public abstract class ResourceDatabase extends RoomDatabase {

	// An absolute path, so Room opens the file on external storage instead of the app's private
	// database folder.
	public static final String databaseName = ResourceAssets.rootDir + "resource.db";

	// Volatile, so a thread that reads a non-null value also sees the fully built database.
	private static volatile ResourceDatabase instance;

	public static ResourceDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (ResourceDatabase.class) {
				if (instance == null) {
					// Double-checked locking: the volatile field and the second null check keep
					// two racing threads from building two databases. The application context
					// keeps the singleton from holding on to an Activity. rootDir may not exist yet
					// (first run, or just deleted by clearAndRefresh).
					FileUtil.prepareFile(ResourceAssets.rootDir, true);
					instance = Room.databaseBuilder(
							context.getApplicationContext(),
							ResourceDatabase.class,
							databaseName)
							.allowMainThreadQueries()
							.addMigrations(migration1To2, migration2To3, migration3To4, migration4To5)
							.build();
				}
			}
		}
		return instance;
	}

    /**
     * 删除资源目录后重新初始化未就绪的资源
     */
	public static void clearAndRefresh() {
        // The work is handed to ThreadUtil.execute, so whether the reset has finished when this
        // method returns depends on that executor.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The rows go with the file, so no type counts as ready until its import is redone.
                AppPrefs.setFilterInitialized(false);
                AppPrefs.setStickerInitialized(false);
                AppPrefs.setChestStickerInitialized(false);
                AppPrefs.setMaleAbsStickerInitialized(false);
                AppPrefs.setFemaleAbsStickerInitialized(false);
                AppPrefs.setArStickerInitialized(false);
                AppPrefs.setCutoutInitialized(false);
                AppPrefs.setLiveFilterInitialized(false);
                AppPrefs.setTextTempletInitialized(false);
                AppPrefs.setTextTypefaceInitialized(false);
                // The open database closes and the folder goes under the lock, so no getInstance
                // opens a file in between that the deletion would remove; the import writes a new one.
                synchronized (ResourceDatabase.class) {
                    if (instance != null) {
                        instance.close();
                        // Clearing the field makes the next getInstance build a new database
                        // instead of returning the closed one.
                        instance = null;
                    }
                    // Removes the database file along with every copied or downloaded resource
                    // under rootDir.
                    FileUtil.deleteFile(ResourceAssets.rootDir);
                }
                // Runs outside the lock after the folder is gone, and starts re-import of each
                // type that ResourceInitManager does not report ready.
                ResourceAssets.clearUnusedResources();
            }
        });
	}

    // Room generates these DAO implementations. DAOs obtained before clearAndRefresh belong to the
    // closed instance, so callers fetch them again through getInstance.
    public abstract FilterDao getFilterDao();

    public abstract StickerDao getStickerDao();

    public abstract ArStickerDao getArStickerDao();

    public abstract LiveFilterDao getLiveFilterDao();

    public abstract TextTempletDao getTextTempletDao();

    public abstract TypefaceDao getTypefaceDao();

    public abstract StoreDao getStoreDao();

    public abstract CategoryDao getCategoryDao();

    public abstract CutoutTemplateDao getCutoutTemplateDao();

    // Each migration's SQL must produce exactly the tables, columns and indexes that Room derives
    // from the entities, or validation fails after the upgrade. This step adds the live filter,
    // typeface and text template tables, each with a unique package name index, plus a nullable
    // icon background column on the AR sticker table.
    static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `tb_live_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `name` TEXT, `type` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `zipPath` TEXT, `isNew` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `download_url` TEXT, `is_download` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX `index_tb_live_filter_packageName` ON `tb_live_filter` (`packageName`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `tb_typeface` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `typeface_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX `index_tb_typeface_package_name` ON `tb_typeface` (`package_name`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `tb_text_templet` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `zip_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL, `typeface_base_path` TEXT)");
            database.execSQL("CREATE UNIQUE INDEX `index_tb_text_templet_package_name` ON `tb_text_templet` (`package_name`)");
            database.execSQL("ALTER TABLE tb_arsticker  "
                    + "ADD COLUMN icon_background_path TEXT");
        }
    };

    // SQLite requires a DEFAULT when ALTER TABLE adds a NOT NULL column, and existing rows take
    // the value 0.
    static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            android.util.Log.d("MIGRATION", "MIGRATION_2_3 " + Thread.currentThread());
            database.execSQL("ALTER TABLE tb_filter  "
                    + "ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE tb_sticker  "
                    + "ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE tb_arsticker  "
                    + "ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE tb_live_filter  "
                    + "ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The store table's package_name index is not unique, unlike the other tables'
            // indexes, so several store rows may share a package name.
            database.execSQL("CREATE TABLE IF NOT EXISTS `tb_store` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `package_name` TEXT, `origin_url` TEXT, `effect_url` TEXT, `preview_url` TEXT, `banner_url` TEXT, `download_file_url` TEXT, `tab_icon_url` TEXT, `zip_path` TEXT, `sticker_images` TEXT, `size` REAL NOT NULL, `is_banner` INTEGER NOT NULL, `is_hot` INTEGER NOT NULL, " +
                                     "`is_new` INTEGER NOT NULL, `install` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lock` INTEGER NOT NULL, " +
                                     "`need_pay` INTEGER NOT NULL, `res_type` INTEGER, `store_type` TEXT, `order_index` INTEGER NOT NULL, " +
                                     "`page_index` INTEGER NOT NULL)");
            database.execSQL("CREATE  INDEX `index_tb_store_package_name` ON `tb_store` (`package_name`)");
        }
    };

    static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The cutout table gets a unique package_name index, and its column list must stay in
            // step with the CutoutTemplate entity.
            database.execSQL("CREATE TABLE IF NOT EXISTS `tb_cutout` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, `package_name` TEXT,`zip_path` TEXT,`icon_path` TEXT, `download_url` TEXT, " +
                    "`operation_photo_path` TEXT,`is_vip_resource` INTEGER NOT NULL, " +
                    "`is_new` INTEGER NOT NULL,`type` INTEGER NOT NULL,`store_type` TEXT , `lock_status` INTEGER NOT NULL, " +
                    "`is_download` INTEGER NOT NULL,`need_pay` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, " +
                    "`page_index` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX `index_tb_cutout_package_name` ON `tb_cutout` (`package_name`)");
        }
    };
}
