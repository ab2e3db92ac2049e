package com.miritix.camera.android.store.detail;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.StickerJsonParser;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job L2 gate: a VIP filter's download sends a non-VIP user to SubscribeActivity with entrance 4, nothing downloads. */
@RunWith(RobolectricTestRunner.class)
public class FilterDetailActivityTest {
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
    public void vipFilterSendsNonVipUserToSubscribe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FilterGroupData data = StickerJsonParser.parseStickers(StoreApi.get("/v1/store/filter"));
        StoreItem filter = data.getItems().get(0);
        assertTrue(filter.isVip());
        Intent intent = new Intent(app, FilterDetailActivity.class)
                .putExtra(FilterDetailActivity.EXTRA_TYPE_DATA, new ArrayList<>(data.getItems()))
                .putExtra(FilterDetailActivity.EXTRA_TYPE_BEAN, filter.getCategories().get(0));
        FilterDetailActivity activity = Robolectric.buildActivity(FilterDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recylerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.download_layout).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("extra_entrance", 0));
        assertEquals(app.getString(R.string.edit_download),
                ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.store_download_text)).getText().toString());
    }
}
