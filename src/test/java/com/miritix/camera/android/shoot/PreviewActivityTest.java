/*
 * Tests for PreviewActivity, started with the intent the camera page sends for a file in
 * SAVE_PATH. open writes the given bytes there and launches with previewPath, previewType and a
 * photo orientation of 90. The photo test checks that save hands the shot to the photo editor and
 * that share writes a SnapStudio_ copy with EXIF data to the DCIM camera folder, announced by a
 * media scan broadcast. The video test checks a byte-for-byte copy and the result sent back to the
 * caller.
 */
package com.miritix.camera.android.shoot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.media.ExifInterface;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.shoot.storage.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1, C2: the preview of a shot photo or a recorded video, as the camera page opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        // Only storage permission is granted, since these screens only read and write files.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The intent ControlFragment.onPictureTaken / onRecordFinished sends for a file in SAVE_PATH. */
    private PreviewActivity open(String name, byte[] content, int type) throws Exception {
        File file = new File(StoragePaths.SAVE_PATH, name);
        // The parent folder is created first so the write does not fail on a fresh storage
        // directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("previewPath", file.getPath())
                .putExtra("previewType", type).putExtra("photo_orientation", 90);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static File[] saved(String suffix) {
        // listFiles returns null when the folder does not exist yet, which is mapped to an empty
        // array so the count assertions still work.
        File[] files = new File(StoragePaths.dcimCameraPath).listFiles((dir, n) -> n.startsWith("SnapStudio_") && n.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void aPhotoGoesToTheBeautyEditorOrIsSavedToDcimCameraWithItsExif() throws Exception {
        // A real JPEG, compressed from a 40×30 bitmap, is written so ExifInterface can read and
        // rewrite the saved copy.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        File jpeg = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreviewActivity activity = open("AplusCameraChina_1_a.jpg", Files.readAllBytes(jpeg.toPath()), 0);

        activity.findViewById(R.id.preview_save_iv).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The extra key is spelled fuction_id, and its value 3 is the one the beauty editor is
        // opened with.
        assertEquals(3, edit.getIntExtra("fuction_id", -1));
        assertNotNull(((PhotoSourceBean) edit.getParcelableExtra("res_bean")).getUri());

        activity.findViewById(R.id.preview_share_iv).performClick();
        assertEquals(1, saved(".jpg").length);
        ExifInterface exif = new ExifInterface(saved(".jpg")[0].getPath());
        assertEquals("SnapStudio", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The first broadcast must be the media scan of the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoIsCopiedToDcimCameraAndReportedSaved() throws Exception {
        // A short mp4 header; only an exact copy of these 12 bytes is checked.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        PreviewActivity activity = open("combinevideo.mp4", video, 1);

        activity.findViewById(R.id.preview_save_iv).performClick();
        assertEquals(1, saved(".mp4").length);
        assertArrayEquals(video, Files.readAllBytes(saved(".mp4")[0].toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("save_video", false));
        assertTrue(activity.isFinishing());
    }
}
