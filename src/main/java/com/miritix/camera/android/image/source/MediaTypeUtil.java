/*
 * Maps a file path to a media type code and MIME type by the text after its last dot. getPathInfo
 * gives null for anything it does not list, and fromPath turns that null into a TYPE_UNKNOWN
 * result. Because of this, every is...Path check can read .type without a null check. No file is
 * opened: only the path string is read.
 */
package com.miritix.camera.android.image.source;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Media type of a file, told from its extension. Types: 1 other still image, 2 PNG, 3 JPEG,
 * 5 GIF, 6 video, 0 unknown (4 is left to the gallery's built-in sample pictures).
 */
public class MediaTypeUtil {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_PNG = 2;
    public static final int TYPE_JPEG = 3;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_GIF = 5;

    public static class MediaPathInfo {
        public final int type;
        public final String mimeType;

        MediaPathInfo(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }
    }

    /** Null when the path has no extension this app knows. */
    public static MediaPathInfo getPathInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A dot inside a folder name gives an extension such as "d/clip". That matches no case, so
        // the result is null.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.US keeps lowercasing the same on every device, so "IMG.JPG" becomes "jpg" and
        // then TYPE_JPEG with "image/jpeg".
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return new MediaPathInfo(TYPE_JPEG, "image/jpeg");
            case "png":
                return new MediaPathInfo(TYPE_PNG, "image/png");
            case "gif":
                return new MediaPathInfo(TYPE_GIF, "image/gif");
            case "webp":
            case "bmp":
            case "heic":
                // The MIME type is built from the extension, for example "photo.webp" gives
                // "image/webp" and "clip.3gp" gives "video/3gp".
                return new MediaPathInfo(TYPE_IMAGE, "image/" + ext);
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
                return new MediaPathInfo(TYPE_VIDEO, "video/" + ext);
            default:
                return null;
        }
    }

    public static MediaPathInfo fromPath(String path) {
        MediaPathInfo info = getPathInfo(path);
        // Unknown paths get a null mimeType, so callers must check type before using mimeType.
        return info != null ? info : new MediaPathInfo(TYPE_UNKNOWN, null);
    }

    public static boolean isImagePath(String path) {
        int type = fromPath(path).type;
        // Video and unknown paths both give false here.
        return type == TYPE_IMAGE || type == TYPE_PNG || type == TYPE_JPEG || type == TYPE_GIF;
    }

    public static boolean isVideoPath(String path) {
        return fromPath(path).type == TYPE_VIDEO;
    }

    public static boolean isType2Path(String path) {
        return fromPath(path).type == TYPE_PNG;
    }

    public static boolean isType3Path(String path) {
        return fromPath(path).type == TYPE_JPEG;
    }

    public static boolean isGifPath(String path) {
        return fromPath(path).type == TYPE_GIF;
    }

    public static boolean isGif(String path) {
        return isGifPath(path);
    }

    public static boolean isVideoType(int type) {
        return type == TYPE_VIDEO;
    }

    public static boolean isVideo(int type) {
        return isVideoType(type);
    }
}
