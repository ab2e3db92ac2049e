package com.miritix.camera.android.store.detail;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.sticker2.StickerDao;
import com.miritix.camera.android.database.stickerparse.StickerJsonParser;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job L3: downloading a sticker from its detail page fills tb_sticker and turns the button to apply. */
@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        com.miritix.camera.android.database.ResourceImportTest.clearStorage();
        server = new StoreServer(0);
        StoreApi.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadFillsTheTableAndShowsApply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreItem sticker = StickerJsonParser.parseStickers(StoreApi.get("/v1/store/sticker")).getItems().get(0);
        Intent intent = new Intent(app, StickerDetailActivity.class)
                .putExtra(StickerDetailActivity.EXTRA_BEAN_DATA, sticker).putExtra("extra_entrance", 3);
        StickerDetailActivity activity = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.download_text);

        activity.findViewById(R.id.download_layout).performClick();
        String apply = app.getString(R.string.store_apply);
        StickerDao dao = ResourceDatabase.getInstance(app).getStickerDao();
        // a 100% progress already shows apply before completed() writes the row: wait for both
        TestDevice.idleUntil(() -> apply.contentEquals(button.getText()) && dao.findByPackageName(sticker.getPackageName()) != null);

        assertEquals(apply, button.getText().toString());
        MaterialInfo row = dao.findByPackageName(sticker.getPackageName());
        assertTrue(row.isDownloaded());
        assertTrue(new File(row.getLocalPath()).isFile());
    }
}
