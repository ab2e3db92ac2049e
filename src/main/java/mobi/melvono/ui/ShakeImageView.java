/*
 * Rotates the view from one animator built lazily, so the pause and resume hooks act only after
 * startAnim has run once.
 */
package mobi.melvono.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A shortcut picture that shakes to draw the eye; the shake pauses with the page.
 */
public class ShakeImageView extends ImageView {
    private ObjectAnimator animator;

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        if (animator == null) {
            // The keyframes swing to ±15 degrees twice and return to 0, so the view ends upright.
            animator = ObjectAnimator.ofFloat(this, "rotation", 0, -15, 15, -15, 15, 0);
            animator.setDuration(800);
            // A repeat count of 2 means three plays of 800 ms each, 2.4 s in all.
            animator.setRepeatCount(2);
        }
        animator.start();
    }

    public void onResumeAnim() {
        // Only a paused animator resumes, so this does nothing without an earlier pause.
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    public void onPauseAnim() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }
}
