package com.miritix.camera.android.filter.renderer;

/**
 * Video recording events of the camera filter, and touches on the preview.
 */
public interface VideoRecordListener {
    /** Duration of the segment being recorded, in ms. */
    void onRecordProgress(Long duration);

    /** The segment file is written; segmentTime is its length in ms. */
    void onRecordFinish(String path, Long segmentTime);

    /** A tap on the preview; true when it was used up (a panel was closed). */
    boolean onPreviewTouch();
}
