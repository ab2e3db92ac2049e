/*
 * Runs the time-machine screen end to end under Robolectric on one picked photo. The test waits
 * for the first aged image, then taps another age in the list and waits for the shown bitmap to
 * change. Finally it presses save as an unpaid user and checks that the subscription screen is the
 * next activity started.
 */
package com.miritix.camera.android.TimeMachine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Job J1: the picked photo aged to the picked age; an unpaid save opens the subscription. */
@RunWith(RobolectricTestRunner.class)
public class TimeMachineActivityTest {

    /**
     * Returns null while the image view has no drawable yet, which lets the waits below poll until
     * a first result is shown.
     */
    private static Bitmap shown(TimeMachineActivity activity) {
        ImageView image = activity.findViewById(R.id.timemachine_image);
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void agesThePhotoToThePickedAgeAndAnUnpaidSaveOpensTheSubscription() throws Exception {
        // The photo goes in under the "res_bean" extra, the key the activity reads its source
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeMachineActivity.class)
                .putExtra("res_bean", photo("young"));
        final TimeMachineActivity activity = Robolectric.buildActivity(TimeMachineActivity.class, intent).setup().get();
        await("aged to 70", () -> shown(activity) != null);
        // Kept so the next wait can compare by identity: any newly produced bitmap counts as a
        // change, even if its pixels match.
        final Bitmap seventy = shown(activity);

        // Lays out the activity so the age list has bound view holders;
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        layout(activity);
        RecyclerView ages = activity.findViewById(R.id.timemachine_recycler);
        // Position 4 is the age the wait below labels 90; the click goes to the row's root layout,
        // not the item view itself.
        ages.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.timemachine_item_root_layout).performClick();
        await("aged to 90", () -> shown(activity) != seventy);
        assertNotSame(seventy, shown(activity));

        activity.findViewById(R.id.save).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        // The entrance value tells the subscription screen where it was opened from; 0 is only the
        // default if the extra is missing.
        assertEquals(15, next.getIntExtra("extra_entrance", 0));
    }
}
