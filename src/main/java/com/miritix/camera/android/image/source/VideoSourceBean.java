/*
 * Builds a video entry from a Uri and deletes it again. For a file Uri, the path and the file's
 * modified time are taken directly. Any other Uri is queried through the content resolver for date
 * taken, size and data path. delete removes both the file on disk and its media-store row, in an
 * order that depends on the kind of Uri.
 */
package com.miritix.camera.android.image.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.miritix.camera.android.util.UriUtil;

import java.io.File;

/**
 * A video of the media store or a video file.
 */
public class VideoSourceBean extends MediaSourceBean {

    /**
     * For a file Uri, the file is deleted first; if that fails, false is returned and the media
     * store is left as it is. Otherwise the row whose _data matches the path is removed and true
     * is returned, whatever the row count. For other Uris, mPath is deleted as a best effort and
     * the result comes from the row count.
     */
    @Override
    public boolean delete(Context context) {
        Uri uri = getUri();
        if (uri == null) {
            return false;
        }
        if (UriUtil.isFileUri(uri)) {
            String path = uri.getPath();
            if (!new File(path).delete()) {
                return false;
            }
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    "_data = ? ", new String[]{path});
            return true;
        }
        if (mPath != null) {
            new File(mPath).delete();
        }
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    /**
     * Reads the first row only. It returns null when there is no row or the query throws, and the
     * cursor is closed in every case.
     */
    static VideoSourceBean createFromDatabaseUri(Context context, @NonNull Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{"datetaken", "width", "height", "_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                VideoSourceBean bean = new VideoSourceBean();
                bean.setUri(uri);
                bean.setDate(cursor.getLong(cursor.getColumnIndex("datetaken")));
                bean.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                bean.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
                bean.setPath(cursor.getString(cursor.getColumnIndex("_data")));
                return bean;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static VideoSourceBean createFromUri(Context context, @NonNull Uri uri) {
        if (!UriUtil.isFileUri(uri)) {
            return createFromDatabaseUri(context, uri);
        }
        VideoSourceBean bean = new VideoSourceBean();
        bean.setUri(uri);
        bean.setPath(uri.getPath());
        // Width and height are not set for file Uris. File.lastModified gives 0 when the file is
        // missing.
        bean.setDate(new File(uri.getPath()).lastModified());
        return bean;
    }
}
