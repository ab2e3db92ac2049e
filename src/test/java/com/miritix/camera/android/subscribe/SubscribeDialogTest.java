package com.miritix.camera.android.subscribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogTest {
    @Before
    public void framesFollowTheClock() {
        // the continue arrow swings for ever: frames only when the clock moves, or idle() never ends
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void theHomeDialogShowsAndClosesOnItsCloseButton() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SubscribeDialog dialog = new SubscribeDialog(home);
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
