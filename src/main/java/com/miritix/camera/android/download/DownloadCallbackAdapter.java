package com.miritix.camera.android.download;

import android.app.Activity;

import com.liulishuo.filedownloader.BaseDownloadTask;

/** A DownloadCallback that ignores every event; it belongs to the activity it is made with. */
public class DownloadCallbackAdapter implements DownloadCallback {
    private final int hashCode;

    public DownloadCallbackAdapter(Activity activity) {
        hashCode = activity.hashCode();
    }

    @Override
    public void onProgress(BaseDownloadTask task, int progress) {
    }

    @Override
    public void onComplete(BaseDownloadTask task) {
    }

    @Override
    public void onError(BaseDownloadTask task, Throwable e) {
    }

    @Override
    public int getHashCode() {
        return hashCode;
    }
}
