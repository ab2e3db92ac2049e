/*
 * Saves edited bitmaps as JPEG files, registers them with the MediaStore, and caches a bitmap for
 * the live wallpaper. saveBitmap writes the file and its EXIF tags on the calling thread. It then
 * inserts the media record on a new thread and reports the resulting Uri to the callback from that
 * thread, not from the main thread. It returns true once the file is written, before the insert
 * finishes. Any failure before that point is printed and gives false.
 */
package com.miritix.camera.android.edit.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Build.VERSION;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.support.media.ExifInterface;

import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.livewallpaper.service.GlWallpaperService;
import com.miritix.camera.android.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoHelper {
    public static boolean saveBitmap(final Activity activity, final Bitmap bitmap, final ImageSaveCallback callback) {
        try {
            String path = StoragePaths.cameraPath;
            // The name is a fixed prefix plus a yyyyMMdd_HHmmss timestamp, so two saves within the
            // same second produce the same name.
            final String fileName = "AplusCamera_" + formatTimestamp(System.currentTimeMillis()) + ".jpg";
            // The whole JPEG is compressed at quality 100 into memory before the file is opened.
            byte[] bytes = compressToBytes(bitmap, 100);
            final String fullPath = path + File.separator + fileName;
            FileUtil.prepareFile(fullPath, false);
            OutputStream stream = new FileOutputStream(fullPath);
            try {
                stream.write(bytes);
                stream.flush();
            } finally {
                stream.close();
            }
            // EXIF tags are written after the file is closed. Orientation 1 marks the pixels as
            // already upright. The date uses the EXIF colon format with Locale.US so its digits
            // stay ASCII.
            ExifInterface exifInterface = new ExifInterface(fullPath);
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + bitmap.getWidth());
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + bitmap.getHeight());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "" + 1);
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())));
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, "AplusCameraChina");
            exifInterface.saveAttributes();

            final File file = new File(fullPath);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The callback reports success only when the insert returned a Uri; the record
                    // gets orientation 0 and no location.
                    Uri uri = insertImage(activity, fileName, "image/jpeg", System.currentTimeMillis(), null, 0, (int) file.length(), file.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
                    if (callback != null) {
                        callback.onSaveResult(uri != null, uri);
                    }
                }
            };
            thread.start();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }


    /**
     * The title is the name without its last extension, so "a.b.jpg" gives "a.b"; a name with no
     * dot, or whose only dot comes first, stays whole. Any exception from the insert is swallowed
     * and yields a null Uri.
     */
    public static Uri insertImage(Context context, String name, String mime, long dateTaken, Location loc, int orientation, int size, String path, int width, int height) {
        String title = name;
        if (name != null) {
            int index = name.lastIndexOf(".");
            if (index > 0) {
                title = name.substring(0, index);
            }
        }
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, name);
        values.put(ImageColumns.DATE_TAKEN, Long.valueOf(dateTaken));
        values.put(ImageColumns.MIME_TYPE, mime);
        values.put(ImageColumns.ORIENTATION, Integer.valueOf(orientation));
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, Integer.valueOf(size));
        putSize(values, width, height);
        if (loc != null) {
            values.put(ImageColumns.LATITUDE, Double.valueOf(loc.getLatitude()));
            values.put(ImageColumns.LONGITUDE, Double.valueOf(loc.getLongitude()));
        }
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
        }
        return uri;
    }

    /**
     * Width and height columns are written only on API 16 and above; older versions store the
     * record without them.
     */
    @TargetApi(16)
    private static void putSize(ContentValues values, int width, int height) {
        if (VERSION.SDK_INT >= 16) {
            values.put(ImageColumns.WIDTH, Integer.valueOf(width));
            values.put(ImageColumns.HEIGHT, Integer.valueOf(height));
        }
    }


    /**
     * Encodes the bitmap as JPEG at the given quality (0 to 100 for Bitmap.compress) into memory;
     * a failure to close the stream is only printed.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, quality, bos);
        byte[] bs = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }


    /**
     * Replaces the wallpaper cache file: it deletes any old file, creates the parent directories,
     * and writes a quality-100 JPEG. Errors are printed and not reported to the caller.
     */
    public static void cacheWallpaper(Bitmap bitmap) {
        try {
            File cacheFile = new File(GlWallpaperService.WALLPAPER_CACHE_FILE);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.getParentFile().mkdirs();
            cacheFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(cacheFile);
            try {
                bitmap.compress(CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            Logger.debug("PhotoHelper", "壁纸缓存图片成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        // Uses the default locale, unlike the EXIF date in saveBitmap, which pins Locale.US.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }
}
