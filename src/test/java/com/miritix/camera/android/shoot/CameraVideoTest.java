package com.miritix.camera.android.shoot;

import android.Manifest;
import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.filter.renderer.VideoRecordListener;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.miritix.camera.android.shoot.CameraTest.camera;
import static com.miritix.camera.android.shoot.CameraTest.idle;
import static com.miritix.camera.android.shoot.CameraTest.openCamera;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs B13/B14: video and LIVE takes from the camera page as the home's camera tile opens it.
 * GL draws nothing here, so the test plays GPUCameraFUFilter's segment encoder: it reports the
 * segment's time and, once the recording flag drops, the mp4 it wrote (the test writes that file),
 * through the listener the filter was given; the media framework reads those files as the host's would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoTest {
    private Application app;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PrefsUtil.putInt(app, "sub_count", 1); // the subscribe pop-up already shown
    }


    /** A fresh shutter tap: its 800 ms debounce reads the wall clock, which the test clock doesn't move. */
    private static void shutter(HomeActivity activity) {
        ReflectionHelpers.setField(camera(activity), "lastClickTime", 0L);
        activity.findViewById(R.id.record_btn).performClick();
    }

    /** Waits for the start of the given screen (the app's own start opens its splash screen too). */
    private static ShadowActivity.IntentForResult started(HomeActivity activity, Class<?> screen) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(TestDevice.idleUntil(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadow.getNextStartedActivityForResult()) != null; ) {
                if (screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The listener the preview's filter reports its recordings to (what its encoder calls). */
    private static VideoRecordListener encoderListener(CustomPreview preview) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "fuFilter"), "recordListener");
    }

    /** A segment file as the encoder leaves it in VIDEO_TEMP_PATH, with the one track an extractor finds in it. */
    private static String segment(String name, int bytes) throws Exception {
        File file = new File(StoragePaths.VIDEO_TEMP_PATH, name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[bytes];
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createVideoFormat("video/avc", 720, 1280), data);
        return file.getPath();
    }

    @Test
    public void videoSegmentsLessTheDeletedOneAreJoinedAndGoToThePreview() throws Exception {
        HomeActivity activity = openCamera(app);
        CustomPreview preview = activity.findViewById(R.id.custom_preview);
        activity.findViewById(R.id.take_video_mode).performClick();
        idle(100);
        VideoRecordListener encoder = encoderListener(preview);

        int[] sizes = {4, 6, 8};
        for (int i = 0; i < sizes.length; i++) {
            shutter(activity);
            assertTrue(preview.isRecording());
            encoder.onRecordProgress(1000L);
            idle(1000);
            shutter(activity);
            assertFalse(preview.isRecording());
            encoder.onRecordFinish(segment("video_" + i + ".mp4", sizes[i]), 1000L);
            idle(100);
        }
        activity.findViewById(R.id.video_record_delete_one_iv).performClick(); // takes the third off
        activity.findViewById(R.id.video_record_success_iv).performClick();

        ShadowActivity.IntentForResult next = started(activity, PreviewActivity.class);
        assertEquals(245, next.requestCode & 0xffff);
        assertEquals(1, next.intent.getIntExtra("previewType", -1));
        File combined = new File(StoragePaths.SAVE_PATH, "combinevideo.mp4");
        assertEquals(combined.getPath(), next.intent.getStringExtra("previewPath"));
        assertEquals(4 + 6, combined.length()); // the samples of the two kept segments
    }

    @Test
    public void aLiveClipEndsAfterItsTimeAndOpensTheLivePreview() throws Exception {
        HomeActivity activity = openCamera(app);
        CustomPreview preview = activity.findViewById(R.id.custom_preview);
        activity.findViewById(R.id.take_live_mode).performClick();
        idle(100);
        VideoRecordListener encoder = encoderListener(preview);

        shutter(activity);
        assertTrue(preview.isRecording());
        idle(3900);
        assertFalse(preview.isRecording()); // the 3.8 s clip ended itself
        String clip = segment("live_1.mp4", 16);
        // the duration the platform's retriever reads from the clip the encoder wrote
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3800");
        encoder.onRecordFinish(clip, 3800L);

        assertEquals(clip, started(activity, LiveActivity.class).intent.getStringExtra("previewPath"));
    }
}
