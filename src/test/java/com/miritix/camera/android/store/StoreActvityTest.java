package com.miritix.camera.android.store;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.store.adapter.StorePagerAdapter;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job L1: the store shows the pages of its entrance, each listing what the store server serves. */
@RunWith(RobolectricTestRunner.class)
public class StoreActvityTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer(0);
        StoreApi.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachEntranceListsTheServersItems() throws Exception {
        assertEquals(Arrays.asList("StickerAdapter 1"), listsOf(4));
        assertEquals(Arrays.asList("StoreItemAdapter 1"), listsOf(3));
        assertEquals(Arrays.asList("FilterListAdapter 1"), listsOf(5));
        assertEquals(Arrays.asList("StickerAdapter 1", "StoreItemAdapter 1", "FilterListAdapter 1"), listsOf(1));
    }

    /** The list of each store page, in page order, once every page has loaded. */
    private List<String> listsOf(int entrance) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActvity.class)
                .putExtra(StoreActvity.EXTRA_ENTRANCE, entrance);
        StoreActvity activity = Robolectric.buildActivity(StoreActvity.class, intent).setup().get();
        StorePagerAdapter pages = (StorePagerAdapter) ((ViewPager) activity.findViewById(R.id.store_viewpager)).getAdapter();
        List<String> lists = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (lists.size() < pages.getCount() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            lists.clear();
            for (int i = 0; i < pages.getCount(); i++) {
                View root = pages.getItem(i).getView();
                if (root == null || root.findViewById(R.id.data_root_view).getVisibility() != View.VISIBLE) {
                    break;
                }
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 720, 1280);
                RecyclerView list = findList(root);
                if (list == null) {
                    break;
                }
                lists.add(list.getAdapter().getClass().getSimpleName() + " " + list.getAdapter().getItemCount());
            }
        }
        return lists;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
