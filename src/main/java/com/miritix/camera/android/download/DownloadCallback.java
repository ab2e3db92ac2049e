package com.miritix.camera.android.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

/** Told about one download by DownloadManager. */
public interface DownloadCallback {
    /** Percent done, 0-100. */
    void onProgress(BaseDownloadTask task, int progress);

    /** The file is complete and, for most types, its row written. */
    void onComplete(BaseDownloadTask task);

    /** The download failed; the cause may be null when an earlier failure is replayed. */
    void onError(BaseDownloadTask task, Throwable e);

    /** The hash code of the activity that owns this callback (see DownloadManager.removeListenersOf). */
    int getHashCode();
}
