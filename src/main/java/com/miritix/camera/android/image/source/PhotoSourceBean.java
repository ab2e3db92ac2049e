/*
 * Models one photo or video item that the gallery lists, edits and deletes, holding its Uri, file
 * path, rotation, date, size, a numeric type code and a selection flag on top of the inherited
 * media fields. The static fetch methods query the MediaStore image table, and for some calls the
 * video table, by folder prefix or bucket id, and build one bean per row. Two of them then sort
 * the list newest first through compareTo. createFromUri builds a single bean, either straight
 * from a file Uri or by querying a content Uri. delete chooses how to remove the file and its
 * MediaStore row from the Uri scheme, the path and the device. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.miritix.camera.android.image.source;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.image.storage.MediaFileUtils;
import com.miritix.camera.android.util.DeviceUtil;
import com.miritix.camera.android.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoSourceBean extends MediaSourceBean implements Parcelable, Comparable<PhotoSourceBean> {

    private static final String TAG = "PhotoSourceBean";


    private static final long serialVersionUID = 3242453653l;

    /**
     * Rotation in degrees. Query rows set it from the orientation column reduced modulo 360, and
     * file Uris set it from EXIF through readPictureDegree.
     */
    public int mDegree = 0;
    /**
     * Rebuilds beans from a Parcel through the Parcel constructor, so that constructor's read
     * order is what must match writeToParcel.
     */
    public static final Creator<PhotoSourceBean> CREATOR = new Creator<PhotoSourceBean>() {
        @Override
        public PhotoSourceBean[] newArray(int size) {
            return new PhotoSourceBean[size];
        }

        @Override
        public PhotoSourceBean createFromParcel(Parcel parcel) {
            return new PhotoSourceBean(parcel);
        }
    };
    /**
     * Stays -1 unless setResouceId or a Parcel sets it; none of the query methods here assign it.
     */
    public int mResouceId = -1;
    // 媒体类型
    public int mType = 0;

    // 用于编辑时是否选中
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Leaves mDegree at 0, mResouceId at -1 and mType at 0. The fetch and create methods fill the
     * rest through setters.
     */
    public PhotoSourceBean() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: uri string, degree, resource
     * id, date, width, height, type, able flag, path, check flag. A null uri string stays null
     * instead of going to Uri.parse, and booleans come back from ints where only 1 means true.
     */
    public PhotoSourceBean(Parcel parcel) {
        String type = parcel.readString();
        mUri = type == null ? null : Uri.parse(type);
        mDegree = parcel.readInt();
        mResouceId = parcel.readInt();
        mDate = parcel.readLong();
        mWidth = parcel.readInt();
        mHeight = parcel.readInt();
        mType = parcel.readInt();
        mIsAble = parcel.readInt() == 1;
        mPath = parcel.readString();
        isCheck = parcel.readInt() == 1;

    }

    /**
     * Orders beans by date, newest first. If this date is 2000 and the other is 5000, the
     * difference -3000 is below zero, so 1 is returned and this bean sorts after the other. Equal
     * dates give 0, and because Collections.sort is stable, such beans keep their query order.
     */
    @Override
    public int compareTo(@NonNull PhotoSourceBean o) {
        if ((double) (this.getDate() - o.getDate()) < 0) {
            return 1;
        }
        if (this.getDate() - o.getDate() == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * 图片类型判断工具
     */

    public static final class MediaType {

        /**
         * 根据path路径获取相对应的文件类型
         */
        public static int typeFromPath(String paramString) {
            // Tests run in a fixed order and the first match wins: the image check gives 1, then
            // the type-3 check gives 3, then the type-2 check gives 2. A path that passes several
            // checks therefore gets the earliest code.
            if (MediaTypeUtil.isImagePath(paramString)) {
                // 当相应路径为图片时
                return 1;
            }
            if (MediaTypeUtil.isType3Path(paramString)) {
                return 3;

            }
            if (MediaTypeUtil.isType2Path(paramString)) {
                return 2;
            }
            // Code 0 covers every path that none of the three checks accepts.
            return 0;
        }

        /**
         * 判断Mediatype是否是视频类型
         */
        public static boolean isVideo(int mediaType) {
            // Only the code 4 counts as video here.
            if (mediaType == 4) {
                return true;
            }
            return false;
        }
    }


    /**
     * Used for logging. It leaves out mResouceId and the check flag.
     */
    @Override
    public String toString() {
        return "PhotoSourceBean{" +
                "Date=" + mDate +
                ", Uri=" + mUri +
                ", Degree=" + mDegree +
                ", Width=" + mWidth +
                ", Height=" + mHeight +
                ", Type=" + mType +
                ", IsAble=" + mIsAble +
                ", Path='" + mPath +
                '}';
    }

    /**
     * Returns false at once when there is no Uri. A file Uri deletes the file on disk and then the
     * MediaStore row whose _data equals the path, choosing the video or image table from mType. A
     * content Uri first finds a path, then deletes the row addressed by the Uri itself, and
     * deletes the file only when the path is restricted. Restricted paths on restricted-storage
     * devices go through MediaFileUtils.deleteFile instead of File.delete.
     */
    @Override
    public boolean delete(Context context) {
        Uri mediaUri = getUri();
        // The null-Uri case falls through to the final return false.
        if (mediaUri != null) {
            if (UriUtil.isFileUri(mediaUri)) {
                String path = mediaUri.getPath();
                // The restricted-path check decides whether a plain File.delete is enough or
                // whether the device check below must pick the deletion helper.
                if (MediaFileUtils.isRestrictedPath(path)) {

                    // On these devices the file is removed through MediaFileUtils.deleteFile with
                    // the Context, and the row delete follows only if that helper reports success.
                    if (DeviceUtil.isRestrictedStorageDevice()) {
                        if (MediaFileUtils.deleteFile(context, path) == true) {
                            // 删除媒体库中记录
                            if (MediaTypeUtil.isVideo(mType) == true) {
                                // 从媒体库删除视频
                                context.getContentResolver().delete(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ? ",
                                        new String[]{path});

                            } else {
                                // 从媒体库删除图片
                                context.getContentResolver().delete(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ? ",
                                        new String[]{path});

                            }
                            // True here whatever number of rows the resolver removed, because only
                            // the file deletion is tested.
                            return true;
                        } else {
                            // 删除失败
                            return false;
                        }
                    } else if (new File(path).delete()) {
                        // 删除文件
                        if (context.getContentResolver().delete(MediaTypeUtil.isVideo(mType)
                                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "_data = ? ", new String[]{path}) != -1) {
                            // ContentResolver.delete returns a row count, so a count of 0 also
                            // passes the != -1 test, and the result is true once the file itself
                            // is gone.
                            return true;
                        }
                        return false;

                    } else {
                        return false;
                    }
                } else {
                    // For paths outside the restricted set, a plain File.delete decides the
                    // result, and the row delete that follows is not checked.
                    if (new File(path).delete()) {
                        // 删除文件
                        if (MediaTypeUtil.isVideo(mType) == true) {
                            // 从媒体库删除视频
                            context.getContentResolver().delete(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ? ",
                                    new String[]{path});

                        } else {
                            // 从媒体库删除图片
                            context.getContentResolver().delete(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ? ",
                                    new String[]{path});

                        }
                        return true;
                    } else {
                        return false;
                    }

                }
            } else {
                // For a content Uri the stored path is used first. When it is empty, createFromUri
                // queries the Uri's _data column, and a null bean from that query ends the
                // deletion with false.
                String path = getPath();
                if (TextUtils.isEmpty(path)) {
                    PhotoSourceBean singleSourceBean = createFromUri(context, mediaUri);
                    if (singleSourceBean == null) {
                        return false;
                    }
                    path = singleSourceBean.getPath();
                }
                // The branches below repeat the file-Uri rules, but the row is removed by the
                // content Uri with no selection rather than by matching _data.
                if (MediaFileUtils.isRestrictedPath(path)) {
                    if (DeviceUtil.isRestrictedStorageDevice()) {
                        // The file must be deleted by the helper before the row delete is
                        // attempted. A failed file deletion leaves the row in place.
                        if (MediaFileUtils.deleteFile(context, path) == true) {

                            // Same != -1 test as above, so zero removed rows still count as
                            // success.
                            if (context.getContentResolver().delete(mediaUri, null,
                                    null) != -1) {
                                // 删除成功
                                return true;

                            }
                            // 删除失败
                            return false;

                        } else {
                            // 删除失败
                            return false;
                        }
                    } else {
                        // The row is removed only after File.delete succeeds. Either failure
                        // returns false.
                        if (new File(path).delete()) {
                            // 删除文件
                            if (context.getContentResolver().delete(mediaUri, null,
                                    null) != -1) {
                                return true;
                            }
                        }
                        return false;

                    }

                } else {
                    // This branch makes no direct file call and relies on the resolver delete of
                    // the Uri alone.
                    if (context.getContentResolver().delete(mediaUri, null,
                            null) != -1) {
                        // 删除成功
                        return true;

                    }
                    //删除失败
                    return false;

                }
            }
        }

        // Reached only when getUri() returned null.
        return false;
    }

    public int getDegree() {
        return mDegree;
    }

    /**
     * Callers in this class pass either a value already reduced modulo 360 or a result of
     * readPictureDegree.
     */
    public void setDegree(int degree) {
        mDegree = degree;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }


    /**
     * Maps the EXIF orientation to a rotation angle: ORIENTATION_ROTATE_180 to 180,
     * ORIENTATION_ROTATE_90 to 90, ORIENTATION_ROTATE_270 to 270. Every other
     * value, the mirrored ones included, gives 0, and so does a read error.
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL, which lands in the default
            // branch.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据路径获取该路径下的所有图片和视频
     *
     * @param context   context
     * @param fetchPath 相对应的相册路径
     * @return ArrayList<PhotoSourceBean>
     */
    public static ArrayList<PhotoSourceBean> fetchPhotoWithPath(Context context, String fetchPath) {
        // Start and end timestamps are logged only when the Logger is enabled, to measure how long
        // the two queries take.
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "fetchPhotoWithPath" + " start time " + System.currentTimeMillis());
        }
        ArrayList<PhotoSourceBean> photoBeans = new ArrayList<PhotoSourceBean>();
        Cursor imageCursor = null;
        Cursor videoCursot = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The LIKE pattern appends the separator and "%" to the folder. "/sdcard/DCIM" becomes
            // "/sdcard/DCIM/%", which matches "/sdcard/DCIM/a.jpg" and also files in deeper
            // subfolders such as "/sdcard/DCIM/x/b.jpg". The query's ORDER BY is later replaced by
            // the final sort.
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "orientation",
                            "datetaken", "date_modified", "width", "height", "_data"},
                    "_data like ? ", new String[]{fetchPath + File.separator + "%"},
                    "datetaken DESC, _id ASC");
            // An empty cursor skips the loop. A query that throws, or a null cursor, ends in the
            // catch below, so the method returns whatever rows were already added.
            if (imageCursor.moveToFirst()) {
                // 图片
                int IDColumn = imageCursor.getColumnIndex("_id");
                // Column indexes are looked up once before the loop. Image dates come from
                // date_modified even though datetaken is also projected.
                int rotateColumn = imageCursor.getColumnIndex("orientation");
                int dateColumn = imageCursor.getColumnIndex("date_modified");
                int widthColumn = imageCursor.getColumnIndex("width");
                int heightColumn = imageCursor.getColumnIndex("height");
                int pathColumn = imageCursor.getColumnIndex("_data");
                do {
                    PhotoSourceBean photoSourceBean = null;
                    photoSourceBean = new PhotoSourceBean();
                    int rotate = imageCursor.getInt(rotateColumn);
                    // Keeps the degree inside one turn, so a stored 450 becomes 90 and values from
                    // 0 to 359 pass unchanged.
                    rotate %= 360;
                    photoSourceBean.setDegree(rotate);
                    int id = imageCursor.getInt(IDColumn);
                    // Builds the item's content Uri from the row id. Id 42 gives the external
                    // images Uri with "/42" appended, which is the Uri delete later passes to the
                    // resolver.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id);
                    photoSourceBean.setUri(uri);
                    // date_modified is in seconds and the bean stores milliseconds. 1,500,000,000
                    // becomes 1,500,000,000,000, and the math is done in long because getLong
                    // returns a long.
                    long mTime = imageCursor.getLong(dateColumn) * 1000;
                    photoSourceBean.setDate(mTime);
                    photoSourceBean.setPath(imageCursor.getString(pathColumn));
                    photoSourceBean.setWidth(imageCursor.getInt(widthColumn));
                    photoSourceBean.setHeight(imageCursor.getInt(heightColumn));
                    photoSourceBean
                            .setType(MediaType.typeFromPath(photoSourceBean.getPath()));
                    photoBeans.add(photoSourceBean);
                } while (imageCursor.moveToNext());
            }
            // Same folder pattern on the video table. This projection has no orientation or
            // date_modified column, so video beans keep mDegree at 0.
            videoCursot = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "datetaken", "width", "height", "_data"}, "_data like ? ",
                    new String[]{fetchPath + File.separator + "%"},
                    "datetaken DESC, _id ASC");
            // 视频
            if (videoCursot.moveToFirst()) {
                int IDColumn = videoCursot.getColumnIndex("_id");
                int dateColumn = videoCursot.getColumnIndex("datetaken");
                int widthColumn = videoCursot.getColumnIndex("width");
                int heightColumn = videoCursot.getColumnIndex("height");
                int pathColumn = videoCursot.getColumnIndex("_data");
                do {
                    PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                    int id = videoCursot.getInt(IDColumn);
                    Uri uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    photoSourceBean.setUri(uri);
                    // Video rows take their date from the datetaken column, stored as read.
                    photoSourceBean.setDate(videoCursot.getLong(dateColumn));
                    photoSourceBean.setPath(videoCursot.getString(pathColumn));
                    photoSourceBean.setWidth(videoCursot.getInt(widthColumn));
                    photoSourceBean.setHeight(videoCursot.getInt(heightColumn));
                    // Video types come from MediaTypeUtil.fromPath, not from typeFromPath as the
                    // image rows do.
                    photoSourceBean.setType(MediaTypeUtil.fromPath(photoSourceBean.getPath()).type);
                    photoBeans.add(photoSourceBean);
                } while (videoCursot.moveToNext());
            }
        } catch (Throwable localThrowable) {
            // Any Throwable is printed and swallowed, so a failure in the video query still
            // returns the image rows already collected.
            localThrowable.printStackTrace();
        } finally {
            // Both cursors are closed here whether the loops finished or threw. The null checks
            // cover a query that never ran or returned null.
            if (imageCursor != null) {
                imageCursor.close();
            }
            if (videoCursot != null) {
                videoCursot.close();
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "fetchPhotoWithPath" + " end time " + System.currentTimeMillis());
        }
        // Sorts with compareTo, so images and videos are merged into one list with the newest date
        // first.
        Collections.sort(photoBeans);
        return photoBeans;
    }

    /**
     * Reads the same image rows as fetchPhotoWithPath but keeps only paths that pass isType3Path
     * or isType2Path. It runs no video query and does not sort, so the list stays in the query's
     * "datetaken DESC, _id ASC" order. The log lines reuse the fetchPhotoWithPath label.
     */
    public static ArrayList<PhotoSourceBean> getPhotoWithPath(Context context, String fetchPath) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "fetchPhotoWithPath" + " start time " + System.currentTimeMillis());
        }
        ArrayList<PhotoSourceBean> photoBeans = new ArrayList<PhotoSourceBean>();
        Cursor imageCursor = null;
        try {
            imageCursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"date_modified", "_id", "orientation", "datetaken",
                                    "width", "height", "_data"}, "_data like ? ",
                            new String[]{fetchPath + File.separator + "%"},
                            "datetaken DESC, _id ASC");
            // 图片
            if (imageCursor.moveToFirst()) {
                // Same projection and column use as in fetchPhotoWithPath: dates come from
                // date_modified, scaled to milliseconds.
                int IDColumn = imageCursor.getColumnIndex("_id");
                int rotateColumn = imageCursor.getColumnIndex("orientation");
                int dateColumn = imageCursor.getColumnIndex("date_modified");
                int widthColumn = imageCursor.getColumnIndex("width");
                int heightColumn = imageCursor.getColumnIndex("height");
                int pathColumn = imageCursor.getColumnIndex("_data");
                int dateTaken = imageCursor.getColumnIndex("date_modified");
                do {
                    // The path is read twice, once for each check, and rows failing both checks
                    // are skipped without building a bean.
                    if (MediaTypeUtil.isType3Path(imageCursor.getString(pathColumn)) ||
                            MediaTypeUtil.isType2Path(imageCursor.getString(pathColumn))) {
                        PhotoSourceBean photoSourceBean = null;
                        photoSourceBean = new PhotoSourceBean();
                        int rotate = imageCursor.getInt(rotateColumn);
                        rotate %= 360;
                        photoSourceBean.setDegree(rotate);
                        final int id = imageCursor.getInt(IDColumn);
                        Uri uri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        photoSourceBean.setUri(uri);
                        // Seconds to milliseconds, as in fetchPhotoWithPath.
                        long mTime = imageCursor.getLong(dateColumn) * 1000;
                        photoSourceBean.setDate(mTime);
                        photoSourceBean.setPath(imageCursor.getString(pathColumn));
                        photoSourceBean.setWidth(imageCursor.getInt(widthColumn));
                        photoSourceBean.setHeight(imageCursor.getInt(heightColumn));
                        photoSourceBean.setType(MediaType.typeFromPath(photoSourceBean
                                .getPath()));
                        photoBeans.add(photoSourceBean);
                    }

                } while (imageCursor.moveToNext());
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "fetchPhotoWithPath" + " end time " + System.currentTimeMillis());
        }
        // Returned in cursor order. Collections.sort is not applied here.
        return photoBeans;
    }

    /**
     * 根据bucketid获取photo列表
     */
    public static ArrayList<PhotoSourceBean> fetchPhotoWithBucketId(Context context,
                                                                    String bucketID, int type) {
        // Selects by exact bucket_id instead of a path prefix. The type argument decides both
        // which image rows are kept and whether videos are read.
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "fetchPhotoWithBucketId" + " start time " + System.currentTimeMillis());
        }
        ArrayList<PhotoSourceBean> photoBeans = new ArrayList<PhotoSourceBean>();
        Cursor imageCursor = null;
        Cursor videoCursot = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The bucket id is passed as a selection argument, so it is matched as a value and not
            // spliced into the SQL text.
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "orientation",
                            "datetaken", "date_modified", "width", "height", "_data"},
                    "bucket_id = ? ",
                    new String[]{bucketID}, "datetaken DESC, _id ASC");


            // 图片
            if (imageCursor.moveToFirst()) {
                int IDColumn = imageCursor.getColumnIndex("_id");
                int rotateColumn = imageCursor.getColumnIndex("orientation");
                int dateColumn = imageCursor.getColumnIndex("date_modified");
                int widthColumn = imageCursor.getColumnIndex("width");
                int heightColumn = imageCursor.getColumnIndex("height");
                int pathColumn = imageCursor.getColumnIndex("_data");
                do {
                    // Type 0 keeps every image row in the bucket. Any other value keeps only rows
                    // whose path passes isType2Path or isType3Path. Both branches build the bean
                    // the same way, taking the type from MediaTypeUtil.fromPath.
                    if (type == 0) {
                        PhotoSourceBean photoSourceBean = null;
                        photoSourceBean = new PhotoSourceBean();
                        int rotate = imageCursor.getInt(rotateColumn);
                        rotate %= 360;
                        photoSourceBean.setDegree(rotate);
                        int id = imageCursor.getInt(IDColumn);
                        Uri uri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        photoSourceBean.setUri(uri);
                        long mTime = imageCursor.getLong(dateColumn) * 1000;
                        photoSourceBean.setDate(mTime);
                        photoSourceBean.setPath(imageCursor.getString(pathColumn));
                        photoSourceBean.setWidth(imageCursor.getInt(widthColumn));
                        photoSourceBean.setHeight(imageCursor.getInt(heightColumn));
                        photoSourceBean
                                .setType(MediaTypeUtil.fromPath(photoSourceBean.getPath()).type);
                        photoBeans.add(photoSourceBean);

                    } else {
                        // The two path checks are joined with OR, so passing either one keeps the
                        // row.
                        if (MediaTypeUtil.isType2Path(imageCursor.getString(pathColumn)) == true ||
                                MediaTypeUtil.isType3Path(imageCursor.getString(pathColumn)) == true) {
                            PhotoSourceBean photoSourceBean = null;
                            photoSourceBean = new PhotoSourceBean();
                            int rotate = imageCursor.getInt(rotateColumn);
                            rotate %= 360;
                            photoSourceBean.setDegree(rotate);
                            int id = imageCursor.getInt(IDColumn);
                            Uri uri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            photoSourceBean.setUri(uri);
                            long mTime = imageCursor.getLong(dateColumn) * 1000;
                            photoSourceBean.setDate(mTime);
                            photoSourceBean.setPath(imageCursor.getString(pathColumn));
                            photoSourceBean.setWidth(imageCursor.getInt(widthColumn));
                            photoSourceBean.setHeight(imageCursor.getInt(heightColumn));
                            photoSourceBean
                                    .setType(MediaTypeUtil.fromPath(photoSourceBean.getPath()).type);
                            photoBeans.add(photoSourceBean);
                        }

                    }
                } while (imageCursor.moveToNext());
            }
            // The video table is queried only for type 0. For other values videoCursot stays null,
            // the type check placed before moveToFirst below skips the video loop, and the finally
            // block skips closing it.
            if (type == 0) {
                videoCursot = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "datetaken", "width", "height", "_data"},
                        "bucket_id = ? ",
                        new String[]{bucketID}, "datetaken DESC, _id ASC");
            }


            // 视频，仅在type为0时查询
            if (type == 0 && videoCursot.moveToFirst()) {
                int IDColumn = videoCursot.getColumnIndex("_id");
                int dateColumn = videoCursot.getColumnIndex("datetaken");
                int widthColumn = videoCursot.getColumnIndex("width");
                int heightColumn = videoCursot.getColumnIndex("height");
                int pathColumn = videoCursot.getColumnIndex("_data");
                do {
                    PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                    int id = videoCursot.getInt(IDColumn);
                    Uri uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    photoSourceBean.setUri(uri);
                    // As in fetchPhotoWithPath, video dates are the datetaken value as read.
                    photoSourceBean.setDate(videoCursot.getLong(dateColumn));
                    photoSourceBean.setWidth(videoCursot.getInt(widthColumn));
                    photoSourceBean.setHeight(videoCursot.getInt(heightColumn));
                    photoSourceBean.setPath(videoCursot.getString(pathColumn));
                    photoSourceBean.setType(MediaTypeUtil.fromPath(photoSourceBean.getPath()).type);
                    photoBeans.add(photoSourceBean);
                } while (videoCursot.moveToNext());
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
            if (videoCursot != null) {
                videoCursot.close();
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "fetchPhotoWithBucketId" + " end time " + System.currentTimeMillis());
        }
        // Sorts newest first through compareTo, merging the bucket's images and videos by date.
        Collections.sort(photoBeans);
        return photoBeans;
    }

    /**
     * Queries the given Uri directly and reads only its first row. The bean is published only
     * after every field is set, so an empty result, a failed query or any Throwable gives null.
     * The date comes from datetaken unscaled, the Uri is kept as passed, and the type comes from
     * typeFromPath.
     */
    static PhotoSourceBean createFromDatabaseUri(Context context, @NonNull Uri uri) {
        Cursor imageCursor = null;
        // 图片
        PhotoSourceBean photoSourceBean = null;

        try {
            imageCursor = context.getContentResolver()
                    .query(uri, new String[]{"_id", "orientation",
                            "datetaken", "width", "height", "_data"}, null, null, null);
            // A Uri that matches no row leaves photoSourceBean null.
            if (imageCursor.moveToFirst()) {
                PhotoSourceBean bean = new PhotoSourceBean();
                int rotateColumn = imageCursor.getColumnIndex("orientation");
                int rotate = imageCursor.getInt(rotateColumn);
                // Same modulo-360 reduction as in the fetch methods.
                rotate %= 360;
                bean.setDegree(rotate);
                int dateColumn = imageCursor.getColumnIndex("datetaken");
                bean.setDate(imageCursor.getLong(dateColumn));
                bean.setUri(uri);
                int widthColumn = imageCursor.getColumnIndex("width");
                bean.setWidth(imageCursor.getInt(widthColumn));
                int heightColumn = imageCursor.getColumnIndex("height");
                bean.setHeight(imageCursor.getInt(heightColumn));
                int pathColumn = imageCursor.getColumnIndex("_data");
                bean.setPath(imageCursor.getString(pathColumn));
                bean.setType(MediaType.typeFromPath(bean.getPath()));
                // 仅在全部字段读取成功后才返回
                photoSourceBean = bean;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // Errors from close are ignored so they cannot replace the bean already read.
            if (imageCursor != null) {
                try {
                    imageCursor.close();
                } catch (Throwable th2) {

                }
            }
        }
        return photoSourceBean;
    }

    /**
     * 根据Uri生成对应的PhotoSourceBean
     *
     * @param uri Uri
     * @return PhotoSourceBean
     */
    static public PhotoSourceBean createFromUri(Context context, @NonNull Uri uri) {
        // delete also calls this to find a file path when a content-Uri bean has none.
        PhotoSourceBean photoSourceBean = null;
        // A file Uri needs no query: path, type and EXIF rotation are read from the path, and
        // width, height and date keep their defaults. Any other Uri goes to the MediaStore query
        // in createFromDatabaseUri, which may return null.
        if (UriUtil.isFileUri(uri)) {
            // 以"file://"开头的Uri
            String path = uri.getPath();
            photoSourceBean = new PhotoSourceBean();
            photoSourceBean.setUri(uri);
            photoSourceBean.setPath(path);
            photoSourceBean.setType(MediaTypeUtil.fromPath(path).type);
            // readPictureDegree returns 0 when the file's EXIF cannot be read.
            photoSourceBean.setDegree(readPictureDegree(path));
        } else {
            photoSourceBean  = createFromDatabaseUri(context, uri);
        }
        return photoSourceBean;
    }

    public int getResouceId() {
        return mResouceId;
    }

    public void setResouceId(int id) {
        mResouceId = id;

    }

    /**
     * Writes in the same order the Parcel constructor reads, and a new field must be added at the
     * same position in both. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        // A null Uri is written as a null string, which the constructor turns back into a null
        // Uri.
        dest.writeString(mUri == null ? null : mUri.toString());
        dest.writeInt(mDegree);
        dest.writeInt(mResouceId);
        dest.writeLong(mDate);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mType);
        // Booleans go as 1 or 0 because the constructor tests for == 1.
        dest.writeInt(mIsAble ? 1 : 0);
        dest.writeString(mPath);
        dest.writeInt(isCheck ? 1 : 0);
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
