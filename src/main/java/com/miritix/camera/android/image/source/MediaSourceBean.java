/*
 * Loads photos and videos from the Android MediaStore in two forms: as per-folder albums for a
 * gallery, or as the items inside one folder. It also holds the fields shared by each item.
 * getGallList queries buckets grouped by BUCKET_ID and, for type 0, folds video buckets into the
 * image albums, then moves the camera folder's album to the front. fetchMediaWithPath and
 * fetchMediaWithBucketId each run one image query and one video query, both sorted newest first,
 * and hand the two lists to doAlgorithm, which merges them by date. createFromUri and
 * createFromDatabaseUri pick the photo or video subclass for a single Uri.
 */
package com.miritix.camera.android.image.source;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.miritix.camera.android.gallery.model.Album;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for one photo or video item; subclasses supply delete and their own factories, and identity
 * rests on mUri alone.
 */
public abstract class MediaSourceBean {
    private static final String TAG = "MediaSourceBean";
    /**
     * Content Uri of the item; for queried items it is the images or videos collection Uri with
     * the row _ID appended, and equals and hashCode use nothing else.
     */
    Uri mUri;
    int mWidth;
    int mHeight;
    /**
     * Set from DATE_TAKEN by the fetch methods, so it is in milliseconds; doAlgorithm compares it
     * directly across photos and videos.
     */
    long mDate;
    boolean mIsAble = true;
    /**
     * File-system path taken from the DATA column; the fetch queries select rows by matching this
     * same column.
     */
    String mPath;

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public boolean isAble() {
        return mIsAble;
    }

    public void setIsAble(boolean isAble) {
        mIsAble = isAble;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public abstract boolean delete(Context context);

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof MediaSourceBean)) {
            return false;
        }
        MediaSourceBean temp = (MediaSourceBean) object;

        return mUri != null && mUri.equals(temp.mUri);
    }

    @Override
    public int hashCode() {
        // A null Uri hashes to 0, which stays consistent with equals because such beans never
        // compare equal.
        return mUri == null ? 0 : mUri.hashCode();
    }

    @Override
    public String toString() {
        return "PhotoSourceBean{" +
                "Date=" + mDate +
                ", Uri=" + mUri +
                ", Width=" + mWidth +
                ", Height=" + mHeight +
                ", IsAble=" + mIsAble +
                ", Path='" + mPath +
                '}';
    }

    /**
     * Builds the album list for the gallery. With type 0 it groups images by bucket and then
     * merges in the video buckets. With any other type it lists only JPEG and PNG image buckets
     * that MediaTypeUtil accepts by path. Any exception is printed and the albums built so far are
     * returned, so the result is never null but may be partial or empty.
     */
    public static ArrayList<Album> getGallList(Context context, int type) {
        // Matched with contains, so a path under a subfolder of DCIM/Camera also marks its album
        // as the camera album.
        String mCameraPath = Environment.getExternalStorageDirectory().toString() + "/" + "DCIM/Camera";
        ArrayList<Album> list = new ArrayList<Album>();
        ArrayList<MediaSourceBean> mediaItemList = new ArrayList<MediaSourceBean>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri imageContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor imagecursor = null;
        Cursor videocursor = null;

        Album item;

        int Count = 0;
        try {
            // count(_ID) comes first so that column 0 of each grouped row holds the number of
            // items in that bucket; the remaining columns describe one row of the bucket.
            String[] projection = new String[]{
                    "count(" + MediaStore.Images.Media._ID + ")",
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID};


            if (type == 0) {
                // The selection text closes the parenthesis the provider places around it and
                // appends GROUP BY BUCKET_ID, so the cursor yields one row per bucket. The sort
                // order asks for buckets with the newest DATE_TAKEN first.
                imagecursor = contentResolver.query(imageContentUri, projection, "0" + "=0)" + "group by " + MediaStore.Images.Media.BUCKET_ID + " -- (", null, "max(" + MediaStore.Images.Media.DATE_TAKEN + ")" + " DESC");

                int Title = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int mId = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                int mBucketId = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                int mTaken = imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

                int mData = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

                while (imagecursor.moveToNext()) {
                    item = new Album();
                    // Bucket size, read from the count column at index 0.
                    Count = imagecursor.getInt(0);

                    item.setId(imagecursor.getInt(mId));
                    item.setName(imagecursor.getString(Title));
                    item.setBucketId(imagecursor.getString(mBucketId));
                    item.setCount(Count);
                    // DATE_MODIFIED is in seconds, so it is scaled by 1000 to milliseconds to
                    // compare with the video DATE_TAKEN values below; 1,600,000,000 becomes
                    // 1,600,000,000,000.
                    item.setDate(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000);
                    item.setPath(imagecursor.getString(mData));
                    list.add(item);

                }
                // Merge the video buckets into the image albums
                videocursor = contentResolver.query(videoContentUri, projection, "0" + "=0)" + "group by " + MediaStore.Images.Media.BUCKET_ID + " -- (", null, "max(" + MediaStore.Images.Media.DATE_TAKEN + ")" + " DESC");
                // Each video row is one video bucket. Its count is added to the image album with
                // the same bucket id, or, if none exists, it becomes a new album at the end of the
                // list.
                while (videocursor.moveToNext()) {
                    Count = videocursor.getInt(0);
                    String title = videocursor.getString(videocursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    int id = videocursor.getInt(videocursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String bucketid = videocursor.getString(videocursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    // DATE_TAKEN is already in milliseconds, matching the scaled album dates.
                    long taken = videocursor.getLong(videocursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    String data = videocursor.getString(videocursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    Iterator<Album> albumIterator = list.iterator();
                    Album camAlbum = null;
                    Album matchedAlbum = null;

                    // The scan both looks for the matching bucket and remembers the camera album
                    // seen so far. Breaking after an update means a camera album later in the list
                    // is not found on that pass.
                    while (albumIterator.hasNext()) {
                        Album itemIn = albumIterator.next();
                        if (itemIn.getPath().contains(mCameraPath)) {
                            camAlbum = itemIn;
                        }
                        if (!itemIn.getBucketId().equals(bucketid)) {
                            continue;
                        }
                        // The count is added whichever item is newer; an image album with count 10
                        // and a video bucket with count 3 end with count 13.
                        itemIn.setCount(itemIn.getCount() + Count);
                        // If the album's cover is as new as the video or newer, the album keeps
                        // its cover fields and the scan goes on, so it can still reach the camera
                        // album.
                        if (itemIn.getDate() >= taken) {
                            matchedAlbum = itemIn;
                            continue;
                        }
                        // The video is newer, so the album takes the video's date, id, path and
                        // name as its cover; album date 1,600,000,000,000 against video taken
                        // 1,600,000,500,000 switches the cover to the video.
                        itemIn.setDate(taken);
                        itemIn.setId(id);
                        itemIn.setPath(data);
                        itemIn.setBucketId(bucketid);
                        itemIn.setName(title);
                        matchedAlbum = itemIn;
                        break;
                    }
                    // Runs after every video row, so the camera album ends at index 0 whenever any
                    // pass saw it; new video albums are appended behind it.
                    if (camAlbum != null) {
                        list.remove(camAlbum);
                        list.add(0, camAlbum);
                    }
                    // No image bucket shares this id, so the videos form an album of their own
                    // built from the video row's fields.
                    if (matchedAlbum == null) {
                        Album videoAlbum = new Album();
                        videoAlbum.setId(id);
                        videoAlbum.setBucketId(bucketid);
                        videoAlbum.setName(title);
                        videoAlbum.setCount(Count);
                        videoAlbum.setDate(taken);
                        videoAlbum.setPath(data);
                        list.add(videoAlbum);
                    }

                }
            } else {

                // The provider's closing parenthesis closes '(bucket_id', which gives a JPEG/PNG
                // filter grouped by bucket with the same count column at index 0; no video query
                // runs on this path.
                imagecursor = contentResolver.query(imageContentUri, projection, "mime_type = \"image/jpeg\" OR mime_type = \"image/png\") group by (bucket_id", null, "max(" + MediaStore.Images.Media.DATE_TAKEN + ")" + " DESC");

                int Title = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int mId = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                int mBucketId = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                int mData = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);


                while (imagecursor.moveToNext()) {
                    String mPath = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows whose path MediaTypeUtil rejects are skipped, so such a bucket produces
                    // no album.
                    if (MediaTypeUtil.isImagePath(mPath) || MediaTypeUtil.isVideoPath(mPath)) {
                        item = new Album();
                        Count = imagecursor.getInt(0);
                        item.setId(imagecursor.getInt(mId));
                        item.setName(imagecursor.getString(Title));
                        item.setBucketId(imagecursor.getString(mBucketId));
                        item.setCount(Count);

                        item.setDate(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000);
                        item.setPath(imagecursor.getString(mData));
                        list.add(item);
                    }
                }
                // Only the first album whose path lies under the camera folder is moved to the
                // front.
                Album camAlbum = null;
                Iterator<Album> albumIterator = list.iterator();
                while (albumIterator.hasNext()) {
                    Album albumitem = albumIterator.next();
                    if (albumitem.getPath().contains(mCameraPath)) {
                        camAlbum = albumitem;
                        break;
                    }
                }
                if (camAlbum != null) {
                    list.remove(camAlbum);
                    list.add(0, camAlbum);
                }

            }

        } catch (Throwable throwable) {
            // Failures are only printed; the caller still receives the list built up to that
            // point.
            throwable.printStackTrace();
        } finally {
            // Both cursors are closed here whether the queries succeeded, failed or never ran.
            if (imagecursor != null) {
                imagecursor.close();
            }
            if (videocursor != null) {
                videocursor.close();
            }
        }
        return list;
    }


    /**
     * Returns every photo and video whose DATA path begins with bucketPath plus a separator,
     * merged newest first by doAlgorithm. LIKE with a trailing % also matches files in subfolders,
     * and any '_' or '%' inside bucketPath acts as a wildcard. When neither query fills a list,
     * the result is null.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static ArrayList<MediaSourceBean> fetchMediaWithPath(Context context, String bucketPath) {
        if (Logger.isEnabled())
            Logger.debug(TAG, "fetchMediaWithPath start time " + System.currentTimeMillis());
        ArrayList<MediaSourceBean> photoSourceBeanList = null;
        ArrayList<MediaSourceBean> videoSourceBeanList = null;
        Cursor cursor = null;
        Cursor videoCursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            {
                // Sorted by DATE_TAKEN descending, with ascending _ID breaking ties, because
                // doAlgorithm expects each input to be newest first already.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.Media.DATA},
                        MediaStore.Images.ImageColumns.DATA + " like ? ", new String[]{bucketPath + File.separator + "%"}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC, " + MediaStore.MediaColumns._ID + " ASC");

                // moveToFirst is false on an empty cursor, which leaves the photo list null rather
                // than empty.
                if (cursor.moveToFirst()) {
                    photoSourceBeanList = new ArrayList<>();
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int degreeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    int timeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                    int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    do {
                        PhotoSourceBean bean = new PhotoSourceBean();
                        // Orientation is reduced modulo 360, so 450 becomes 90; Java's % keeps the
                        // sign of a negative value.
                        bean.setDegree(cursor.getInt(degreeColumn) % 360);
                        int id = cursor.getInt(idColumn);
                        bean.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                        bean.setDate(cursor.getLong(timeColumn));
                        String path = cursor.getString(pathColumn);
                        bean.setPath(path);
                        bean.setWidth(cursor.getInt(widthColumn));
                        bean.setHeight(cursor.getInt(heightColumn));
                        // The media type comes from the file path, not from a MIME column.
                        bean.setType(PhotoSourceBean.MediaType.typeFromPath(path));
                        photoSourceBeanList.add(bean);
                    } while (cursor.moveToNext());
                }
            }


            // Same filter and order as the image query; the ImageColumns WIDTH, HEIGHT and DATA
            // constants name the same MediaColumns used by the video table.
            videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
                            {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.DATA},
                    MediaStore.Video.VideoColumns.DATA + " like ? ",
                    new String[]
                            {bucketPath + File.separator + "%"},
                    MediaStore.Video.VideoColumns.DATE_TAKEN
                            + " DESC, " + MediaStore.Video.VideoColumns._ID + " ASC");
            if (videoCursor.moveToFirst()) {
                videoSourceBeanList = new ArrayList<>();
                int idColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int timeColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                int widthColumn = videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightColumn = videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int pathColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                do {
                    VideoSourceBean bean = new VideoSourceBean();
                    int id = videoCursor.getInt(idColumn);
                    bean.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    bean.setDate(videoCursor.getLong(timeColumn));
                    bean.setWidth(videoCursor.getInt(widthColumn));
                    bean.setHeight(videoCursor.getInt(heightColumn));
                    bean.setPath(videoCursor.getString(pathColumn));
                    videoSourceBeanList.add(bean);
                } while (videoCursor.moveToNext());
            }

        } catch (Throwable e) {
            // An exception in the video query leaves any photo list already built in place, so the
            // merge still returns those photos.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        if (Logger.isEnabled())
            Logger.debug(TAG, "fetchMediaWithPath end time " + System.currentTimeMillis());
        // Receives only the built lists, which is why it can run after both cursors are closed.
        return doAlgorithm(photoSourceBeanList, videoSourceBeanList);
    }

    /**
     * Same as fetchMediaWithPath but selects rows by exact BUCKET_ID, so subfolders are not
     * included; it returns null when neither query yields a row.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static ArrayList<MediaSourceBean> fetchMediaWithBucketId(Context context, String bucketId) {
        if (Logger.isEnabled())
            Logger.debug(TAG, "fetchMediaWithBucketId start time " + System.currentTimeMillis());
        ArrayList<MediaSourceBean> photoSourceBeanList = null;
        ArrayList<MediaSourceBean> videoSourceBeanList = null;
        Cursor cursor = null;
        Cursor videoCursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            {
                // Newest first with ascending _ID ties, the order doAlgorithm relies on.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.Media.DATA},
                        MediaStore.Images.ImageColumns.BUCKET_ID + " = ? ", new String[]{bucketId}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC, " + MediaStore.MediaColumns._ID + " ASC");

                if (cursor.moveToFirst()) {
                    photoSourceBeanList = new ArrayList<>();
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int degreeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    int timeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                    int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    do {
                        PhotoSourceBean bean = new PhotoSourceBean();
                        // Same modulo-360 reduction of the stored orientation as in
                        // fetchMediaWithPath.
                        bean.setDegree(cursor.getInt(degreeColumn) % 360);
                        int id = cursor.getInt(idColumn);
                        bean.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                        bean.setDate(cursor.getLong(timeColumn));
                        String path = cursor.getString(pathColumn);
                        bean.setPath(path);
                        bean.setWidth(cursor.getInt(widthColumn));
                        bean.setHeight(cursor.getInt(heightColumn));
                        bean.setType(PhotoSourceBean.MediaType.typeFromPath(path));
                        photoSourceBeanList.add(bean);
                    } while (cursor.moveToNext());
                }
            }


            // Queried even when the image query found nothing, so a bucket holding only videos
            // still returns its items.
            videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
                            {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.DATA},
                    MediaStore.Video.VideoColumns.BUCKET_ID + " = ? ",
                    new String[]
                            {bucketId},
                    MediaStore.Video.VideoColumns.DATE_TAKEN
                            + " DESC, " + MediaStore.Video.VideoColumns._ID + " ASC");
            if (videoCursor.moveToFirst()) {
                videoSourceBeanList = new ArrayList<>();
                int idColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int timeColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                int widthColumn = videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightColumn = videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int pathColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                do {
                    VideoSourceBean bean = new VideoSourceBean();
                    int id = videoCursor.getInt(idColumn);
                    bean.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    bean.setDate(videoCursor.getLong(timeColumn));
                    bean.setWidth(videoCursor.getInt(widthColumn));
                    bean.setHeight(videoCursor.getInt(heightColumn));
                    bean.setPath(videoCursor.getString(pathColumn));
                    videoSourceBeanList.add(bean);
                } while (videoCursor.moveToNext());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        if (Logger.isEnabled())
            Logger.debug(TAG, "fetchMediaWithBucketId end time " + System.currentTimeMillis());
        return doAlgorithm(photoSourceBeanList, videoSourceBeanList);
    }

    // Merges the two date-sorted lists into one list sorted by date, newest first
    private static ArrayList<MediaSourceBean> doAlgorithm(ArrayList<MediaSourceBean> photoSourceBeanList, ArrayList<MediaSourceBean> videoSourceBeanList) {
        if (Logger.isEnabled())
            Logger.debug(TAG, "doAlgorithm start time " + System.currentTimeMillis());
        // A null list counts as size 0.
        int sizePho = photoSourceBeanList == null ? 0 : photoSourceBeanList.size();
        int sizeVid = videoSourceBeanList == null ? 0 : videoSourceBeanList.size();
        int total = sizePho + sizeVid;
        ArrayList<MediaSourceBean> sourceBeanList = new ArrayList<>(total);
        // With no photos, the video list itself is returned without a copy, and it is null when
        // the video query found nothing too.
        if (sizePho == 0) {
            if (Logger.isEnabled())
                Logger.debug(TAG, "doAlgorithm end time " + System.currentTimeMillis());
            return videoSourceBeanList;
        }
        // Likewise, with no videos the photo list object is returned as is.
        if (sizeVid == 0) {
            if (Logger.isEnabled())
                Logger.debug(TAG, "doAlgorithm end time " + System.currentTimeMillis());
            return photoSourceBeanList;
        }
        int photoIndex = 0;
        int videoIndex = 0;
        // Two-pointer merge: each step takes the newer of the two heads, and once one list is used
        // up the rest of the other is appended in order.
        for (int i = 0; i < total; i++) {
            if (photoIndex == sizePho) {
                sourceBeanList.add(videoSourceBeanList.get(videoIndex++));
                continue;
            }
            if (videoIndex == sizeVid) {
                sourceBeanList.add(photoSourceBeanList.get(photoIndex++));
                continue;
            }

            // Strict greater-than hands ties to the video; photos [500, 300] and videos [400, 300]
            // give 500 photo, 400 video, 300 video, 300 photo.
            if (photoSourceBeanList.get(photoIndex).mDate > videoSourceBeanList.get(videoIndex).mDate) {
                sourceBeanList.add(photoSourceBeanList.get(photoIndex++));
            } else {
                sourceBeanList.add(videoSourceBeanList.get(videoIndex++));
            }
        }
        if (Logger.isEnabled())
            Logger.debug(TAG, "doAlgorithm end time " + System.currentTimeMillis());
        return sourceBeanList;
    }

    /**
     * Dispatches on the prefix of the Uri string: anything under the external images collection
     * becomes a photo, and every other Uri is passed to the video factory.
     */
    static MediaSourceBean createFromDatabaseUri(Context context, @NonNull Uri uri) {
        if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return PhotoSourceBean.createFromDatabaseUri(context, uri);
        } else {
            return VideoSourceBean.createFromDatabaseUri(context, uri);
        }
    }

    public static MediaSourceBean createFromUri(Context context, @NonNull Uri uri) {
        // File Uris are typed from their path; content Uris go through createFromDatabaseUri.
        if (UriUtil.isFileUri(uri)) {
            MediaTypeUtil.MediaPathInfo pathInfo = MediaTypeUtil.getPathInfo(uri.getPath());
            // A path MediaTypeUtil cannot classify, or any type that is not video, falls through
            // to the photo factory.
            if (pathInfo != null && MediaTypeUtil.isVideoType(pathInfo.type)) {
                return VideoSourceBean.createFromUri(context, uri);
            } else {
                return PhotoSourceBean.createFromUri(context, uri);
            }
        } else {
            return createFromDatabaseUri(context, uri);
        }
    }
}
