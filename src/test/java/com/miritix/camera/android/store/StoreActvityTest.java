/*
 * Robolectric tests of the store screen against a local StoreServer that each test starts and
 * stops. listsOf opens the store for an entrance and polls until every page has loaded. It returns
 * each page's list as its adapter's class name and item count, and keeps the activity and lists
 * for the next steps. The tests check which pages each entrance shows, that a locked item sends a
 * user without a subscription to the subscribe screen, and that the AR sticker detail unlocks an
 * item through an ad and then applies it.
 */
package com.miritix.camera.android.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.store.detail.ArStickerDetailActivity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job L1: the store shows the pages of its entrance, each listing what the store server serves. */
@RunWith(RobolectricTestRunner.class)
public class StoreActvityTest {
    /**
     * A fresh server for each test; it is stopped in tearDown.
     */
    private StoreServer server;
    /** The store that listsOf opened, and its pages' lists. */
    private StoreActvity store;
    private final List<RecyclerView> lists = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.miritix.camera.android.database.ResourceImportTest.clearStorage();
        // Port 0 lets the server pick a free port. The static baseUrl is set before any store
        // activity is built, so its requests reach this server.
        server = new StoreServer(0);
        StoreApi.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachEntranceListsTheServersItems() throws Exception {
        // Entrance 4 shows only the AR page, 3 the store item page and 5 the filter page; entrance
        // 1 shows all three in that order.
        assertEquals(Arrays.asList("StickerAdapter 2"), listsOf(4));
        assertEquals(Arrays.asList("StoreItemAdapter 1"), listsOf(3));
        assertEquals(Arrays.asList("FilterListAdapter 1"), listsOf(5));
        assertEquals(Arrays.asList("StickerAdapter 2", "StoreItemAdapter 1", "FilterListAdapter 1"), listsOf(1));
    }

    /** The AR page: its banner header (cat2), then cat3, locked. */
    @Test
    public void aLockedItemShowsTheMaskAndSendsAnUnpaidUserToSubscribe() throws Exception {
        listsOf(4);
        // Position 1 of the AR list is cat3, since position 0 is the banner header.
        View cat3 = lists.get(0).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, cat3.findViewById(R.id.vip_mask).getVisibility());
        // Earlier starts are cleared so the next started activity is the one this click causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        cat3.findViewById(R.id.download_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("extra_entrance", 0));
    }

    @Test
    public void anArStickersDetailUnlocksTheLockedOneWithTheAdAndItsDownloadDialogApplies() throws Exception {
        listsOf(4);
        // Three seconds of looper time let the reward ads get set up before the detail page is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the reward ads are set up
        lists.get(0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(store).getNextStartedActivityForResult();
        // The detail page is started for a result with request code 2, and is then built from that
        // same intent.
        assertEquals(2, detail.requestCode);
        ArStickerDetailActivity page = Robolectric.buildActivity(ArStickerDetailActivity.class, detail.intent).setup().get();
        page.findViewById(R.id.download_layout).performClick();
        // The download click shows a dialog whose positive button starts the ad. Dismissing the ad
        // dialog counts as watching it to the end, after which the latest dialog is the download
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss(); // the ad, watched to its end
        shadowOf(Looper.getMainLooper()).idle();
        Dialog download = ShadowDialog.getLatestDialog();
        // The apply button appears only once the download finishes, so it is polled for.
        assertTrue(TestDevice.idleUntil(() -> download.findViewById(R.id.apply_btn).getVisibility() == View.VISIBLE));

        download.findViewById(R.id.apply_btn).performClick();
        assertTrue(page.isFinishing());
        // Applying finishes the detail page and returns the sticker's package name as its result.
        assertEquals("com.miritix.camera.android.arsticker.cat3", shadowOf(page).getResultIntent().getStringExtra("res_package_name"));
    }

    /** The list of each store page, in page order, once every page has loaded. */
    private List<String> listsOf(int entrance) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActvity.class)
                .putExtra(StoreActvity.EXTRA_ENTRANCE, entrance);
        // The activity is kept in store so tests can read the activities it starts.
        StoreActvity activity = store = Robolectric.buildActivity(StoreActvity.class, intent).setup().get();
        StorePagerAdapter pages = (StorePagerAdapter) ((ViewPager) activity.findViewById(R.id.store_viewpager)).getAdapter();
        List<String> lists = new ArrayList<>();
        // Store responses come from a real server on other threads, so the loop waits on the wall
        // clock with a 30-second deadline. On timeout it returns the pages loaded so far, and the
        // size assertions fail.
        long end = System.currentTimeMillis() + 30000;
        while (lists.size() < pages.getCount() && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms and also sleeps 50 ms of real time, so
            // network work and the UI work it posts can both progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Both lists are rebuilt from scratch on every pass, so they never hold entries from a
            // page that was read earlier.
            lists.clear();
            this.lists.clear();
            for (int i = 0; i < pages.getCount(); i++) {
                View root = pages.getItem(i).getView();
                // A page whose view does not exist yet, or whose data root is not visible yet,
                // ends the pass. The outer loop then retries until every page is ready.
                if (root == null || root.findViewById(R.id.data_root_view).getVisibility() != View.VISIBLE) {
                    break;
                }
                // Measuring and laying out the page makes its RecyclerView bind its items, so
                // later findViewHolderForAdapterPosition calls find views.
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 720, 1280);
                RecyclerView list = findList(root);
                if (list == null) {
                    break;
                }
                lists.add(list.getAdapter().getClass().getSimpleName() + " " + list.getAdapter().getItemCount());
                this.lists.add(list);
            }
        }
        return lists;
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView under the view, or
     * null if there is none.
     */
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
