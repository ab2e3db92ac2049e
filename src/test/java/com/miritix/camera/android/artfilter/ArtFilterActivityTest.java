/*
 * Tests the art-effect screen: applying a free effect, and the unpaid paths through paid effects
 * and the save button. open starts the activity on a picked photo, waits until an effect has been
 * applied, and lays it out so the effect list can be tapped. subscribeOpened drains the
 * started-activity queue, so each check sees only the starts made since the previous one. The last
 * test calls the private save directly, once against a blocked photo folder and once normally, and
 * checks the loading view and the saved file.
 */
package com.miritix.camera.android.artfilter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.TestDevice;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1-G2: art effects on a picked photo; paid effects and the save answer an unpaid user with the subscription. */
@RunWith(RobolectricTestRunner.class)
public class ArtFilterActivityTest {

    /**
     * The activity is ready once its private currentFilter field is set, meaning the first effect
     * has been applied to the photo.
     */
    private ArtFilterActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtFilterActivity.class)
                .putExtra("res_bean", photo("art")).putExtra("extra_entrance", ArtFilterActivity.ENTRACE_HOME_EDIT);
        final ArtFilterActivity activity = Robolectric.buildActivity(ArtFilterActivity.class, intent).setup().get();
        await("photo shown with the first effect", () -> ReflectionHelpers.getField(activity, "currentFilter") != null);
        layout(activity);
        return activity;
    }

    private static void tapEffect(ArtFilterActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.artfilter_recyclerview);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Gives the tap's posted work 200 ms to run before the caller checks fields or started
        // activities.
        idle(200);
    }

    /** The subscription screen started since the last look, or null. */
    private static Intent subscribeOpened(ArtFilterActivity activity) {
        Intent found = null;
        // Reads getNextStartedActivity until it returns null, so the whole queue is consumed. When
        // several subscription intents were queued, the last one wins.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (SubscribeActivity.class.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    private static void assertSubscribeOpened(ArtFilterActivity activity) {
        Intent next = subscribeOpened(activity);
        // Fails the test when no subscription screen was started, because the null intent cannot
        // be read.
        assertEquals(15, next.getIntExtra("extra_entrance", 0));
    }

    @Test
    public void aFreeEffectIsShownOnThePhoto() throws Exception {
        ArtFilterActivity activity = open();
        // The object applied at start, compared by identity after the tap to show that a new
        // effect object replaced it.
        Object first = ReflectionHelpers.getField(activity, "currentFilter");

        tapEffect(activity, 1);

        assertEquals(1, (int) ReflectionHelpers.getField(activity, "filterIndex"));
        assertNotSame(first, ReflectionHelpers.getField(activity, "currentFilter"));
        assertNull(subscribeOpened(activity));
        // The loading overlay must be hidden again once the free effect has been drawn.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void unpaidPaidEffectAndSaveOpenTheSubscriptionAndSaveNothing() throws Exception {
        ArtFilterActivity activity = open();

        // Position 3 is a paid effect: for an unpaid user the tap opens the subscription and
        // leaves filterIndex at the first effect, 0.
        tapEffect(activity, 3);
        assertSubscribeOpened(activity);
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "filterIndex"));

        activity.findViewById(R.id.save).performClick();
        idle(500);
        assertSubscribeOpened(activity);
        // The save answers with this tip toast as well as with the subscription screen.
        assertEquals(activity.getString(R.string.time_machine_save_tip), ShadowToast.getTextOfLatestToast());
        String[] saved = new File(StoragePaths.cameraPath).list();
        // File.list returns null when the folder does not exist, so either a missing folder or an
        // empty one passes as nothing saved.
        assertFalse(saved != null && saved.length > 0);
    }

    @Test
    public void aFailedSaveHidesTheLoadingAndAGoodSaveShowsSuccess() throws Exception {
        TestDevice.install();
        final ArtFilterActivity activity = open();
        final View loading = activity.findViewById(R.id.loading_layout);
        File camera = new File(StoragePaths.cameraPath);
        FileUtil.deleteFile(StoragePaths.cameraPath);
        // createNewFile returns false if a file already exists there, so the assert also confirms
        // the block was placed.
        assertTrue(camera.createNewFile()); // a file where the photo folder goes: the save fails
        try {
            // Calling saveImage directly skips the save button, which for this unpaid user opens
            // the subscription instead of saving.
            ReflectionHelpers.callInstanceMethod(activity, "saveImage");
            await("loading hidden after the failed save", () -> loading.getVisibility() == View.GONE);
        } finally {
            // Deleted in finally, so the second save can create the folder even when the first
            // wait fails.
            camera.delete();
        }
        try {
            ReflectionHelpers.callInstanceMethod(activity, "saveImage");
            await("success shown", () -> activity.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
            // Exactly one photo in the folder shows that the earlier failed save left nothing
            // behind.
            assertEquals(1, camera.list().length);
        } finally {
            FileUtil.deleteFile(StoragePaths.cameraPath); // the other tests expect no photo folder
        }
    }
}
