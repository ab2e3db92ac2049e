package com.miritix.camera.android.filter.listener;

/**
 * Progress and end of a video recording of the camera preview.
 */
public interface VideoRecordListener {
    /**
     * Length of the running segment, in ms.
     */
    void onRecordProgress(Long duration);

    /**
     * A segment is written to path; segmentTime is its length in ms.
     */
    void onRecordFinish(String path, Long segmentTime);

    void onRecordDelete();

    void onRecordSuccess();

    /**
     * The recording reached its longest allowed length.
     */
    void onRecordTimeout();
}
