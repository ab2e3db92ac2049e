/*
 * Draws the picked-up collage cell as a floating image inside its parent, sized and placed through
 * its layout params and X/Y. startShowAnimation flies the cover from one rect to its resting rect.
 * setAddMargin then offsets that resting rect by the finger's travel. startGoneAnimation flies it
 * from wherever it is to the origin rect and hides it at the end. Visibility changes go to the
 * listener.
 */
package com.miritix.camera.android.collage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The floating picture of a collage cell being dragged. Rects are in window coordinates; the
 * cover flies in to its place, follows the finger (setAddMargin) and flies back or vanishes.
 */
public class CollageCoverView extends AppCompatImageView {

    public interface CoverVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Duration in milliseconds of both the fly-in and the fly-back.
     */
    private static final long DURATION = 200;
    private CoverVisibilityListener listener;
    /**
     * The resting rect that finger offsets are added to, set to the fly-in target.
     */
    private RectF baseRect = new RectF();
    /**
     * Where startGoneAnimation sends the cover back to.
     */
    private RectF originRect = new RectF();
    /**
     * The rect last placed, and so the start of the fly-back.
     */
    private final RectF currentRect = new RectF();
    private ValueAnimator animator;

    public CollageCoverView(Context context) {
        super(context);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CoverVisibilityListener listener) {
        this.listener = listener;
    }

    public void startShowAnimation(RectF from, RectF to, RectF origin) {
        baseRect = new RectF(to);
        originRect = new RectF(origin);
        setShow(true);
        animate(from, to, false);
    }

    public void setAddMargin(float moveX, float moveY) {
        // Finger moves are ignored while an animation runs, so the drag does not fight the fly-in;
        // the next move after it ends jumps to base plus offset. E.g. base (100,200,300,400) with
        // move (20,-10) gives (120,190,320,390).
        if (animator != null && animator.isRunning()) {
            return;
        }
        RectF rect = new RectF(baseRect);
        rect.offset(moveX, moveY);
        place(rect);
    }

    public void setShow(boolean show) {
        if (!show && animator != null) {
            animator.cancel();
        }
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onVisibilityChanged(show);
        }
    }

    public void startGoneAnimation() {
        // A copy is taken because place overwrites currentRect on every frame.
        animate(new RectF(currentRect), originRect, true);
    }

    private void animate(final RectF from, final RectF to, final boolean hideAtEnd) {
        // Listeners are removed before cancel, so an earlier hide-at-end listener cannot hide a
        // cover that is being shown again.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Each edge moves by the animated fraction f; e.g. left 0 to 100 at f 0.5 gives
                // left 50.
                place(new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f));
            }
        });
        if (hideAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setShow(false);
                }
            });
        }
        animator.start();
    }

    private void place(RectF rect) {
        currentRect.set(rect);
        // Rects are in window coordinates, so the parent's window offset is subtracted; e.g. left
        // 150 with the parent at x 50 gives X 100. The view must be attached with layout params
        // set.
        int[] parent = new int[2];
        ((View) getParent()).getLocationInWindow(parent);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // At least 1px, so a collapsed rect never gives a negative size, which layout params read
        // as MATCH_PARENT or WRAP_CONTENT.
        lp.width = Math.max(1, (int) rect.width());
        lp.height = Math.max(1, (int) rect.height());
        setLayoutParams(lp);
        setX(rect.left - parent[0]);
        setY(rect.top - parent[1]);
    }
}
