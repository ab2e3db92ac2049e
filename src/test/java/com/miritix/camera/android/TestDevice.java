package com.miritix.camera.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.miritix.camera.android.config.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the tests: mounted external storage with one root in a Robolectric temp folder (as on a
 * phone, the public DCIM folder lies in the storage directory), OpenGL ES 2.0, its two cameras (back 0, front 1) as Robolectric's ShadowCamera
 * gives them, a bounded wait on the main looper, and its media store (Robolectric has none): image and video rows in an
 * in-memory SQLite table, under content://media/external/{images,video}/media[/id]; and photos
 * the tests make, written as small JPEGs into DCIM/Camera with their media store row.
 */
public class TestDevice extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/images/media", 0);
        MATCHER.addURI("media", "external/images/media/#", 1);
        MATCHER.addURI("media", "external/video/media", 2);
        MATCHER.addURI("media", "external/video/media/#", 3);
    }
    private SQLiteDatabase db;
    /** The storage root, one for the whole run: StoragePaths reads it once. */
    private static Path sdcard;

    public static void install() {
        Robolectric.setupContentProvider(TestDevice.class, "media");
        setGlEsVersion(0x20000);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Mounted external storage, whose public directories lie in its one root: Robolectric sets it up
     * before each test's app and each start (META-INF/services), so StoragePaths always reads it.
     */
    public static class Storage implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if (sdcard == null) {
                sdcard = new TempDirectory("sdcard").getBasePath();
            }
            ShadowEnvironment.setExternalStorageDirectory(sdcard);
            ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
    }

    /** The OpenGL ES version the device reports (major in the upper 16 bits). */
    public static void setGlEsVersion(int version) {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = version;
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(gl);
    }

    /** The download service starts the tests have made. */
    private static final java.util.Set<Intent> STARTED = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Runs the main looper in 50 ms steps (background threads meanwhile) until done, at most 10 s. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // the system starts the download service that the app's downloader asks for
            for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (service.getComponent() != null && FileDownloadService.SharedMainProcessService.class
                        .getName().equals(service.getComponent().getClassName()) && STARTED.add(service)) {
                    Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return true;
    }

    /** A w x h JPEG of one colour in DCIM/Camera, listed in the media store; returns the file. */
    public static File addPhoto(android.content.Context context, String name, int color, int w, int h) throws Exception {
        File file = new File(StoragePaths.dcimCameraPath, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        String columns = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, orientation INTEGER DEFAULT 0,"
                + " datetaken INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0, width INTEGER DEFAULT 0,"
                + " height INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT,"
                + " mime_type TEXT, _size INTEGER DEFAULT 0, _display_name TEXT, title TEXT)";
        db.execSQL("CREATE TABLE images " + columns);
        db.execSQL("CREATE TABLE video " + columns);
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("no such media table: " + uri);
        }
        return match < 2 ? "images" : "video";
    }

    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == 1 || match == 3) {
            String byId = "_id = " + ContentUris.parseId(uri);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // as the platform's provider does: the selection goes in parentheses (callers rely on it)
        String where = where(uri, selection);
        return db.rawQuery("SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + table(uri)
                + (where == null ? "" : " WHERE (" + where + ")") + (sortOrder == null ? "" : " ORDER BY " + sortOrder), selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // as the platform's provider does, the rows' files go too
        try (Cursor rows = db.query(table(uri), new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) < 2 ? "image/jpeg" : "video/mp4";
    }
}
