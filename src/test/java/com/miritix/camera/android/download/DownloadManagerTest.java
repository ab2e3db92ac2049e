/*
 * Serves store data from a local StoreServer and drives DownloadManager against it. One download
 * should finish with its filter row marked downloaded and its file present. One for a package the
 * server does not serve should fail with a real error and leave no row. The shared callback
 * records each event as a string in arrival order, so the tests read the last event for success
 * and the first for failure.
 */
package com.miritix.camera.android.download;


import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.stickerparse.StickerJsonParser;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job T: a store item is downloaded from the local store server into its table, with its listener told. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private StoreServer server;
    /**
     * Filled by the callback in arrival order; a failure is stored as "error " followed by the
     * throwable's text.
     */
    private final List<String> events = new ArrayList<>();
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onProgress(BaseDownloadTask task, int progress) {
            events.add("progress");
        }

        @Override
        public void onComplete(BaseDownloadTask task) {
            events.add("complete");
        }

        @Override
        public void onError(BaseDownloadTask task, Throwable e) {
            events.add("error " + e);
        }

        @Override
        public int getHashCode() {
            return 0;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The database and resource files are wiped, so any row looked up later can only come from
        // the download under test.
        com.miritix.camera.android.database.ResourceImportTest.clearStorage();
        FileDownloader.setup(CameraApp.getApplication());
        // The server is given port 0 and its base URL is read back, then the app's StoreApi is
        // pointed at it so every store call in the test reaches this server.
        server = new StoreServer(0);
        StoreApi.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        // Stopped after each test, since setUp starts a new server every time.
        server.stop();
    }

    @Test
    public void storeDownloadLandsInItsTableAndTellsItsListener() throws Exception {
        // The item comes from the server's own filter listing, parsed as the app parses it.
        StoreItem item = StickerJsonParser.parseStickers(StoreApi.get("/v1/store/filter")).getItems().get(0);

        DownloadManager.getInstance().startStoreDownload(item, callback);
        waitForEvent();

        // Only the last event is checked, so any progress events before it do not matter.
        assertEquals("complete", events.get(events.size() - 1));
        FilterItem row = ResourceDatabase.getInstance(CameraApp.getApplication()).getFilterDao()
                .findByPackageName("com.filter.plugins.fresh2");
        // The row must be both flagged downloaded and backed by a real file.
        assertTrue(row.isDownloaded());
        assertTrue(new File(row.getLocalPath()).isFile());
    }

    @Test
    public void failedDownloadReportsItsError() throws Exception {
        FilterItem item = new FilterItem("com.filter.plugins.gone", "gone", StoragePaths.modeBack, 1, false, false, ResourceType.FILTER);
        item.setDownloadUrl(StoreApi.baseUrl + "/files/com.filter.plugins.gone.zip");

        DownloadManager.getInstance().startFilterDownload(item, callback);
        waitForEvent();

        // A null throwable would make the entry read "error null", so the suffix check requires a
        // real exception.
        assertTrue(events.toString(), events.get(0).startsWith("error ") && !events.get(0).endsWith("null"));
        assertNull(ResourceDatabase.getInstance(CameraApp.getApplication()).getFilterDao()
                .findByPackageName("com.filter.plugins.gone"));
    }

    /** Runs the main looper until the download ends (TestDevice starts FileDownloader's service as the system would). */
    private void waitForEvent() throws Exception {
        // Stops on completion or on an error as the first event; the result of idleUntil is not
        // checked here, so the next line is what reports a run that saw no event at all.
        TestDevice.idleUntil(() -> events.contains("complete") || (!events.isEmpty() && events.get(0).startsWith("error")));
        assertTrue("no download event", !events.isEmpty());
    }
}
